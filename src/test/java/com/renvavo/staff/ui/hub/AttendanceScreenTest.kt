/*
 * Checks the Attendance tab's History and My Route views. The test first asks the repository for
 * the same data, then waits for the UI to show it as formatted by Fmt. setUp stores a session,
 * starts the app and opens the tab. Tests run on a 480 x 1400 dp screen, so long sections need
 * less scrolling.
 */
package com.renvavo.staff.ui.hub

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import com.renvavo.staff.core.Fmt
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.ui.shown
import com.renvavo.staff.ui.startApp
import com.renvavo.staff.ui.waitForText
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Attendance tab's History and My Route sections against the stand-in's seeded weeks. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class AttendanceScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * A getter, so it re-reads TestBackend.app on every use instead of capturing it when the class
     * is built.
     */
    private val repo get() = TestBackend.app.container.repository

    @Before fun setUp() {
        TestBackend.fresh()
        WorkManagerTestInitHelper.initializeTestWorkManager(TestBackend.app)
        TestBackend.signIn("staff@renvavo.test", "staff123")
        rule.startApp()
        rule.shown(hasText("Attendance") and isSelectable()).performClick()
    }

    @Test fun historyMonthShowsTheRecordsSummary() {
        rule.shown("History").performClick()
        rule.shown("This Month").performClick()
        val today = Fmt.todayIst()
        // The month runs from day 1 to today in IST; on the 17th, for example, the range is the
        // 1st to the 17th.
        val from = today.withDayOfMonth(1)
        // Dates are sent as their ISO strings. The cast fails the test unless the call returns Ok.
        val s = (runBlocking { repo.history("$from", "$today") } as ApiResult.Ok).value.summary
        rule.waitForText("${Fmt.dayMonth("$from")} – ${Fmt.dayMonth("$today")}")
        // The screen is expected to show the hours without any of the spaces Fmt.hours may put in.
        rule.waitForText(Fmt.hours(s.total_hours).replace(" ", ""))
        // Present, late and leave counts must each appear as a whole-text node.
        listOf(s.present, s.late, s.leave).forEach { rule.waitForText("$it") }
    }

    @Test fun routeOfAPastWorkDayListsItsPoints() {
        // The latest past day with a tracked work session in the seed (five weeks of attendance).
        val (day, points) = generateSequence(Fmt.todayIst().minusDays(1)) { it.minusDays(1) }.take(35)
            .map { it to (runBlocking { repo.locationHistory("$it") } as ApiResult.Ok).value.sessions.firstOrNull()?.points }
            .first { !it.second.isNullOrEmpty() }
        rule.shown("My Route").performClick()
        rule.shown("List").performClick()
        rule.shown("Pick date").performClick()
        rule.shown(hasContentDescription("Switch to text input mode")).performClick()
        // The text field takes the date as digits in month, day, year order with no separators;
        // the 5th of March becomes 0305 followed by the four-digit year.
        rule.shown(hasSetTextAction()).performTextReplacement(day.format(DateTimeFormatter.ofPattern("MMddyyyy")))
        rule.shown("Use").performClick()
        // The first point is labelled Punch In. Its time and label are joined by two spaces, a
        // middle dot and two spaces.
        rule.waitForText(Fmt.time(points!!.first().captured_at) + "  ·  Punch In")
        // Every point's time must appear with that same separator, and each shown call fails after
        // 10 s if it is missing.
        points.forEach { rule.shown(hasText(Fmt.time(it.captured_at) + "  ·  ", substring = true)) }
    }
}

/*
 * Drives the Reports tab under Robolectric. Each test signs in the staff account, opens the tab
 * and picks a date range. The figures it then expects come from a report fetched straight from the
 * repository for that same range, not from fixed numbers. assertShows does that fetch and waits
 * for or checks each derived string on screen.
 */
package com.renvavo.staff.ui.reports

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import com.renvavo.staff.ui.shown
import com.renvavo.staff.core.Fmt
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.ui.startApp
import com.renvavo.staff.ui.waitForText
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportsScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() {
        TestBackend.fresh()
        // The Hub's refresh queues sync work on the way to the Reports tab.
        WorkManagerTestInitHelper.initializeTestWorkManager(TestBackend.app,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        TestBackend.signIn("staff@renvavo.test", "staff123")
        rule.startApp()
        // isSelectable limits the match to the navigation item, so any other "Reports" text cannot
        // be clicked by mistake.
        rule.shown(hasText("Reports") and isSelectable()).performClick()
        rule.waitForText("My Report")
    }

    /** The screen shows the range and the figures the stand-in computes for it. */
    private fun assertShows(from: LocalDate, to: LocalDate) {
        // The cast assumes a successful answer; an error result fails the test with a
        // ClassCastException rather than an assertion.
        val r = runBlocking { TestBackend.app.container.repository.report("$from", "$to") } as ApiResult.Ok
        rule.waitForText("${Fmt.dayMonth("$from")} – ${Fmt.dayMonth("$to")}")
        rule.waitForText(Fmt.hours(r.value.attendance!!.total_hours))
        // The !! calls fail the test if the staff account's report has no attendance, leads or
        // tasks section. Every attendance day, every listed stage and the due count must appear
        // somewhere on screen.
        val texts = r.value.attendance!!.days.map { Fmt.dayMonth(it.date) } + r.value.leads!!.by_stage.map { it.stage } +
            "Due" + "${r.value.tasks!!.due_in_period}"
        // The missing text is the assertion message, so a failure names the string that was not
        // found.
        texts.forEach { assertTrue(it, rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty()) }
    }

    @Test fun presetsShowTheirRanges() {
        val today = Fmt.todayIst()
        // This week so far: on a Wednesday the 12th the range is the 10th to the 12th.
        assertShows(today.with(DayOfWeek.MONDAY), today)
        rule.shown("Last Month").performClick()
        // Last calendar month: day 1 of the previous month through the day before this month's day
        // 1, which is that month's last day.
        assertShows(today.minusMonths(1).withDayOfMonth(1), today.withDayOfMonth(1).minusDays(1))
    }

    @Test fun customRange() {
        val today = Fmt.todayIst()
        val (from, to) = today.minusDays(20) to today.minusDays(6)
        rule.shown("Custom").performClick()
        // Puts the date range picker into typed entry so both ends can be filled as text.
        rule.shown(hasContentDescription("Switch to text input mode")).performClick()
        // Month, day and year digits typed with no separators.
        val typed = DateTimeFormatter.ofPattern("MMddyyyy")
        // Index 0 is the start field and index 1 the end field, in node order.
        rule.shown(hasSetTextAction(), 0).performTextInput(from.format(typed))
        rule.shown(hasSetTextAction(), 1).performTextInput(to.format(typed))
        rule.shown("Apply").performClick()
        assertShows(from, to)
    }
}

/*
 * Exercises the Tasks tab of a launched MainActivity against the seeded backend. A rule chain
 * resets data and signs the staff member in before the activity starts. Small helpers wait up to
 * ten seconds for text to appear or vanish. The tests cover filter counts and task creation, and
 * the review flow where the staff member's completion waits for the approver. They also check that
 * a list answer arriving after sign-out is dropped by the ViewModel.
 */
package com.renvavo.staff.ui.tasks

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.work.testing.WorkManagerTestInitHelper
import backend.CrmStub
import com.renvavo.staff.TestBackend
import com.renvavo.staff.ui.shown
import com.renvavo.staff.ui.until
import com.renvavo.staff.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Tasks tab against the stand-in's seed: the staff member has 7 tasks (5 open, 1 in review, 1 completed). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class TasksScreenTest {
    /**
     * Not a rule by itself; it runs inside chain, so the ExternalResource setup happens before the
     * activity launches.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    /** Fresh stand-in data, a test WorkManager and the staff member signed in, before MainActivity starts. */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestBackend.fresh()
            // Uses the default test configuration, with no synchronous executor as the Reports
            // test sets.
            WorkManagerTestInitHelper.initializeTestWorkManager(TestBackend.app)
            TestBackend.signIn("staff@renvavo.test", "staff123")
        }
    }).around(rule)

    /**
     * substring matching lets a label such as "Open · 5" match even when the node's text holds
     * more.
     */
    private fun has(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws once the 10 s pass, which fails the test.
     */
    private fun shows(text: String) = rule.waitUntil(10_000) { has(text) }
    private fun gone(text: String) = rule.waitUntil(10_000) { !has(text) }
    /**
     * Set scroll for controls below the visible part of the tall test screen; performScrollTo
     * brings them into view before the click.
     */
    private fun tap(text: String, scroll: Boolean = false) =
        rule.shown(hasText(text) and hasClickAction()).apply { if (scroll) performScrollTo() }.performClick()

    /** Waits out the splash and opens the Tasks tab. */
    private fun openTasks() {
        // Moves the test clock past the splash delay plus a 600 ms margin, so the main screen with
        // its tabs can appear.
        rule.mainClock.advanceTimeBy(MainActivity.SPLASH_MS + 600)
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Tasks") and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        rule.shown(hasText("Tasks") and isSelectable()).performClick()
    }

    @Test fun filtersChangeRowsAndCountsAndAddedTaskOpens() {
        openTasks()
        // The staff seed has three to-do and two in-progress tasks, giving five open. One
        // completed task is not in the default open list.
        shows("Open · 5"); shows("Submit site survey report"); shows("Completed · 1")
        rule.onNodeWithText("Quarterly maintenance visit").assertDoesNotExist()
        tap("Completed · 1")
        shows("Quarterly maintenance visit"); gone("Submit site survey report")

        // A self-assigned new task needs no review and starts as to do. That raises Open to 6 and
        // All to 8 when the list is shown again.
        tap("New task")
        rule.shown(hasSetTextAction() and hasText("Title")).performTextInput("Order spare filters")
        tap("Add task", scroll = true)
        // After saving, the app opens the new task's detail, which shows its activity line and
        // title.
        shows("Task added"); shows("Task created by Priya Sharma"); rule.onNodeWithText("Order spare filters").assertExists()
        rule.shown(hasContentDescription("Back")).performClick()
        shows("Open · 6"); shows("All · 8")
    }

    @Test fun completionGoesToReviewCommentShowsAndApproverCompletes() {
        openTasks()
        // This seeded task was created by the manager and needs review, so the staff member's
        // completion goes to In Review instead of Completed.
        tap("Deliver product training")
        shows("Task created by Meera Iyer")
        tap("Completed", scroll = true)
        shows("Sent to your manager for approval"); shows("In Review"); shows("Waiting for your manager")

        rule.shown(hasSetTextAction() and hasText("Add a comment")).performScrollTo().performTextInput("Slides shared with the client")
        tap("Send", scroll = true)
        // The author's own comments are labelled "You", while others see the author's name.
        shows("Comment added"); shows("You · ")
        rule.onNodeWithText("Slides shared with the client").assertExists()

        // The approver signs in on this device after the staff member signs out.
        runBlocking { TestBackend.app.container.repository.logout() }
        // The sign-in screen confirms the session is gone before the approver signs in.
        shows("Sign in with Google")
        TestBackend.signIn("approver@renvavo.test", "approve123")
        openTasks()
        // The approver sees every task, so two are now in review: the seeded one and the one just
        // sent.
        tap("In review · 2")
        tap("Deliver product training")
        // From the approver's side, the staff member's comment carries her name instead of "You".
        shows("Slides shared with the client"); shows("Priya Sharma · ")
        tap("Approve", scroll = true)
        shows("Task approved · Completed"); shows("Approved by Meera Iyer")
    }

    @Test fun signingOutDropsAListAnswerStillOnItsWay() {
        openTasks()
        shows("Open · 5")
        // Takes the same ViewModel instance the screen uses, from the activity's store.
        val vm = ViewModelProvider(rule.activity)[TasksViewModel::class.java]
        // While the test holds the stand-in's lock it answers nothing, so the Completed list stays in flight.
        synchronized(CrmStub) {
            tap("Completed · 1")
            // Clears the stored session directly, so the app signs out while the Completed request
            // is still waiting.
            runBlocking { TestBackend.app.container.store.clearSession() }
            // The list must empty on sign-out even though the held answer has not arrived.
            rule.until { vm.ui.value.items.isEmpty() }
        }
        // The held answer now arrives; the signed-out account's tasks must not come back.
        Thread.sleep(1_000)
        // Runs the main-looper work that the late answer posted, so any update it makes would be
        // visible to the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), vm.ui.value.items)
    }
}

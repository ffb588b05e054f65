package com.renvavo.staff.ui.tasks

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.renvavo.staff.TestBackend
import com.renvavo.staff.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Tasks tab against the stand-in's seed: the staff member has 7 tasks (5 open, 1 in review, 1 completed). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class TasksScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun has(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun shows(text: String) = rule.waitUntil(10_000) { has(text) }
    private fun gone(text: String) = rule.waitUntil(10_000) { !has(text) }
    private fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /** Signs in (the sign-in screen gives way to the app), waits out the splash and opens the Tasks tab. */
    private fun openTasks(identifier: String, password: String) {
        TestBackend.signIn(identifier, password)
        rule.mainClock.advanceTimeBy(MainActivity.SPLASH_MS + 600)
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Tasks") and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Tasks") and isSelectable()).performClick()
    }

    @Test fun filtersChangeRowsAndCountsAndAddedTaskOpens() {
        TestBackend.fresh()
        openTasks("staff@renvavo.test", "staff123")
        shows("Open · 5"); shows("Submit site survey report"); shows("Completed · 1")
        rule.onNodeWithText("Quarterly maintenance visit").assertDoesNotExist()
        tap("Completed · 1")
        shows("Quarterly maintenance visit"); gone("Submit site survey report")

        tap("New task")
        rule.onNode(hasSetTextAction() and hasText("Title")).performTextInput("Order spare filters")
        rule.onNode(hasText("Add task") and hasClickAction()).performScrollTo().performClick()
        shows("Task added"); shows("Task created by Priya Sharma"); rule.onNodeWithText("Order spare filters").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        shows("Open · 6"); shows("All · 8")
    }

    @Test fun completionGoesToReviewCommentShowsAndApproverCompletes() {
        TestBackend.fresh()
        openTasks("staff@renvavo.test", "staff123")
        tap("Deliver product training")
        shows("Task created by Meera Iyer")
        tap("Completed")
        shows("Sent to your manager for approval"); shows("In Review"); shows("Waiting for your manager")

        rule.onNode(hasSetTextAction() and hasText("Add a comment")).performScrollTo().performTextInput("Slides shared with the client")
        tap("Send")
        shows("Comment added"); shows("You · ")
        rule.onNodeWithText("Slides shared with the client").assertExists()

        // The approver signs in on this device after the staff member signs out.
        runBlocking { TestBackend.app.container.repository.logout() }
        shows("Sign in with Google")
        openTasks("approver@renvavo.test", "approve123")
        tap("In review · 2")
        tap("Deliver product training")
        shows("Slides shared with the client"); shows("Priya Sharma · ")
        tap("Approve")
        shows("Task approved · Completed"); shows("Approved by Meera Iyer")
    }
}

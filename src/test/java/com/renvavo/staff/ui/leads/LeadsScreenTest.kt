/*
 * Covers the Leads tab: the stage and overdue filter chips, a lead's detail with its remarks, and
 * adding a remark, stage change and follow-up through dialogs. It also covers the duplicate-phone
 * check when adding a lead. setUp signs in, opens the tab and waits until both the overdue chip
 * and a known lead show, so each test starts from the unfiltered list. The helpers match text as
 * substrings and wait up to 10 s. save waits until no text field remains, which marks its dialog
 * as closed.
 */
package com.renvavo.staff.ui.leads

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import com.renvavo.staff.ui.shown
import com.renvavo.staff.ui.startApp
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Leads tab as the seeded staff member (21 own leads: 2 overdue, Rohit Mehta with a remark). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class LeadsScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() {
        TestBackend.fresh()
        // A synchronous executor runs any work the screen enqueues on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(TestBackend.app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        TestBackend.signIn("staff@renvavo.test", "staff123")
        rule.startApp()
        rule.shown(hasText("Leads") and isSelectable()).performClick()
        shows("Overdue 2"); shows("Rohit Mehta")
    }

    /**
     * Substring matching lets a chip label with its count, such as "All 21", be found by its start
     * or in full.
     */
    private fun has(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun shows(text: String) = rule.waitUntil(10_000) { has(text) }
    private fun gone(text: String) = rule.waitUntil(10_000) { !has(text) }
    /**
     * Chips are selectable, which separates them from row text that uses the same word.
     */
    private fun chip(text: String) = rule.shown(hasText(text) and isSelectable()).performClick()
    private fun save() { rule.shown("Save").performClick(); rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() } }

    @Test fun stageAndOverdueFiltersChangeRowsAndCounts() {
        // Chip labels carry their counts; 21 leads in all.
        shows("All 21")
        chip("Interested")
        // Interested narrows the list to one lead, none of them overdue.
        shows("All 1"); shows("Overdue 0"); shows("Anita Desai"); gone("Rohit Mehta")
        chip("All stages")
        shows("All 21")
        // The overdue chip is picked by its full label, count included.
        chip("Overdue 2")
        shows("Vikram Singh"); shows("Rohit Mehta"); gone("Anita Desai")
    }

    @Test fun openedLeadShowsRemarks() {
        rule.shown("Rohit Mehta").performClick()
        shows("Asked for a site visit next week."); shows("L-0001")
    }

    @Test fun remarkStageAndFollowUpsAppearAfterSaving() {
        rule.shown("Rohit Mehta").performClick()
        shows("Remarks")
        rule.shown("Add remark").performClick()
        rule.shown(hasSetTextAction()).performTextInput("Quote sent today")
        // Each saved change appears as an entry in the lead's activity.
        save(); shows("Remark added: Quote sent today")
        rule.shown("Change stage").performClick()
        chip("Won"); save()
        shows("Stage changed from Contacted to Won")
        rule.shown("Schedule follow-up").performClick()
        chip("Meeting"); save()
        shows("Tomorrow, 10:00 AM · meeting")
        rule.shown("Mark done").performClick()
        // Mark done opens a dialog too. Saving it turns the follow-up into a done entry.
        save(); shows("Done · due")
    }

    @Test fun existingPhoneShowsDuplicateThatOpens() {
        rule.shown("Add lead").performClick()
        // Saving the empty form shows both required-field errors.
        rule.shown("Save").performClick()
        shows("Name is required"); shows("Phone is required")
        // hasText also matches a text field's label, so combining it with hasSetTextAction finds
        // that field.
        rule.shown(hasText("Name") and hasSetTextAction()).performTextInput("Ravi Test")
        // This phone belongs to a seeded lead, so the save is answered with a duplicate.
        rule.shown(hasText("Phone") and hasSetTextAction()).performTextInput("9811100001")
        rule.shown("Save").performClick()
        shows("A lead with this phone already exists"); shows("Rohit Mehta · assigned to Priya Sharma")
        // Open goes to the existing lead, whose seeded remark then shows.
        rule.shown("Open").performClick()
        shows("Asked for a site visit next week.")
    }
}

package com.renvavo.staff.ui.leads

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import com.renvavo.staff.ui.startApp
import org.junit.Test
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h1400dp")
class TmpLeadsDialogTest {
    @get:Rule val rule = createEmptyComposeRule()
    private fun shows(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    @Test fun dialog() {
        TestBackend.fresh()
        WorkManagerTestInitHelper.initializeTestWorkManager(TestBackend.app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        TestBackend.signIn("staff@renvavo.test", "staff123")
        rule.startApp()
        rule.onNode(hasText("Leads") and androidx.compose.ui.test.isSelectable()).performClick()
        shows("Rohit Mehta")
        rule.onNodeWithText("Rohit Mehta").performClick()
        shows("Remarks")
        println("TMP detail")
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Add remark").performClick()
        println("TMP clicked")
        repeat(5) { rule.mainClock.advanceTimeByFrame() ; println("TMP frame $it") }
        println("TMP nodes " + rule.onAllNodes(androidx.compose.ui.test.hasSetTextAction()).fetchSemanticsNodes().size)
        rule.mainClock.autoAdvance = true
        shows("Quote")
    }
}

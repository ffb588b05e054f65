package com.renvavo.staff.ui.leads

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.renvavo.staff.TestBackend
import org.junit.Test
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TmpLeadsDialogTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private fun shows(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    @Test fun dialog() {
        TestBackend.fresh(); TestBackend.signIn("staff@renvavo.test", "staff123"); kotlinx.coroutines.runBlocking { TestBackend.app.container.repository.refresh(true) }
        rule.setContent { val vm: LeadsViewModel = androidx.lifecycle.viewmodel.compose.viewModel(); var show by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
            androidx.compose.runtime.LaunchedEffect(Unit) { kotlinx.coroutines.delay(1500); show = true }
            if (show) LeadsScreen(vm) }
        shows("Rohit Mehta")
        rule.onNodeWithText("Rohit Mehta").performClick()
        shows("Remarks")
        rule.onNodeWithText("Add remark").performClick()
        println("TMP clicked")
        rule.onNode(hasSetTextAction()).performTextInput("Quote sent today")
        println("TMP typed")
    }
}

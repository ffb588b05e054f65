/*
 * Holds the ComposeTestRule helpers that the other UI tests import, plus two start-up tests.
 * startApp launches MainActivity, jumps the compose clock past the splash delay and waits until
 * the splash's version label is gone. The shown helpers poll for up to 10 s until matching nodes
 * exist and then hand back an interaction. until also drains the main looper on each try.
 * signedInName reads the user's name from the stored session, so it can be called only after
 * someone has signed in.
 */
package com.renvavo.staff.ui

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Launches MainActivity as Android does and waits out the splash. */
fun ComposeTestRule.startApp(): ActivityScenario<MainActivity> {
    // The scenario is returned so callers can reach the activity or drive its lifecycle.
    val s = ActivityScenario.launch(MainActivity::class.java)
    // Moves the compose clock past the splash delay with 600 ms to spare, instead of waiting it
    // out in real time.
    mainClock.advanceTimeBy(MainActivity.SPLASH_MS + 600)
    // The version label shows only on the splash, so its absence marks the switch to the next
    // screen.
    waitUntil(10_000) { onAllNodesWithText("v1.8.0").fetchSemanticsNodes().isEmpty() }
    return s
}

/** Waits for [check], running the work posted to the main thread (view models, toasts) between tries. */
fun ComposeTestRule.until(check: () -> Boolean) = waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); check() }

/**
 * Matches whole text only and fails after 10 s. Unlike until, it does not idle the main looper
 * between tries.
 */
fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Waits until a node matching [m] shows (the screen may still be loading), then hands it on to tap or type. */
fun ComposeTestRule.shown(m: SemanticsMatcher): SemanticsNodeInteraction {
    // onNode cannot act on zero matches, so it waits first. Actions on the returned interaction
    // also fail if m matches more than one node.
    waitUntil(10_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    return onNode(m)
}

/**
 * hasText compares whole text by default, so "Sign in" does not match "Sign in with Google".
 */
fun ComposeTestRule.shown(text: String) = shown(hasText(text))

/** The node at [index] among those matching [m], once that many show. */
fun ComposeTestRule.shown(m: SemanticsMatcher, index: Int): SemanticsNodeInteraction {
    // The condition is size > index: for index 1 it waits for two matches, then returns the second
    // in tree order.
    waitUntil(10_000) { onAllNodes(m).fetchSemanticsNodes().size > index }
    return onAllNodes(m)[index]
}

/**
 * The !! throws when no session is stored.
 */
fun signedInName(): String = runBlocking { TestBackend.app.container.store.session.first()!!.user.name }

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() {
        TestBackend.fresh()
        WorkManagerTestInitHelper.initializeTestWorkManager(TestBackend.app)
    }

    @Test fun splashThenSignIn() {
        // Launched directly rather than through startApp, so the splash can be checked before the
        // clock moves.
        ActivityScenario.launch(MainActivity::class.java)
        // Waits until the splash's version label is composed.
        rule.waitForText("v1.8.0")
        rule.onNodeWithText("Renvavo Staff").assertExists()
        rule.mainClock.advanceTimeBy(MainActivity.SPLASH_MS + 600)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("v1.8.0").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Renvavo Staff").assertDoesNotExist()
        rule.onNodeWithText("Sign in").assertExists()
        rule.onNodeWithText("Sign in with Google").assertExists()
    }

    @Test fun storedSessionOpensHubWithAllowedTabs() {
        // Storing a session before launch lets the app open straight into the hub.
        TestBackend.signIn("attend@renvavo.test", "attend123")
        rule.startApp()
        rule.waitForText(signedInName())
        rule.onNodeWithText("Sign in").assertDoesNotExist()
        // isSelectable picks out the tabs. This user has Home and Attendance, while the three tabs
        // in the next list must be absent.
        listOf("Home", "Attendance").forEach { rule.onNode(hasText(it) and isSelectable()).assertExists() }
        listOf("Leads", "Tasks", "Reports").forEach { rule.onNode(hasText(it) and isSelectable()).assertDoesNotExist() }
    }
}

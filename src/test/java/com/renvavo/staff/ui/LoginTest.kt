/*
 * Drives the sign-in screen end to end under Robolectric. Each test first resets TestBackend and
 * gives the app a test WorkManager. Every test then reaches the screen through startApp and types
 * into it with the shown helpers. Results are checked either on screen or through the stored
 * session flow in the app container. The Google test picks the account that GoogleSignInStub
 * returns through a system property, and clears that property in finally.
 */
package com.renvavo.staff.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.stub.GoogleSignInStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * An empty compose rule launches no activity of its own. startApp launches MainActivity, and
     * the rule only finds nodes and waits on them.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() {
        TestBackend.fresh()
        // Binds a test WorkManager to TestBackend.app, so any work the app enqueues during sign-in
        // runs against it.
        WorkManagerTestInitHelper.initializeTestWorkManager(TestBackend.app)
    }

    /**
     * A blank password is never typed, which leaves the field empty so the screen's own validation
     * can be checked. The button is scrolled into view before the click in case it sits below the
     * fold.
     */
    private fun signIn(identifier: String, password: String) {
        rule.startApp()
        rule.shown("Email or employee ID").performTextInput(identifier)
        if (password.isNotEmpty()) rule.shown("Password").performTextInput(password)
        rule.shown("Sign in").performScrollTo().performClick()
    }

    @Test fun wrongPasswordShowsServerMessage() {
        // Asks the repository for the same bad login first, so the expected text is whatever the
        // server answers. The cast fails the test if that call does not come back as Failed.
        val expected = runBlocking { TestBackend.app.container.repository.login("staff@renvavo.test", "nope") } as ApiResult.Failed
        signIn("staff@renvavo.test", "nope")
        rule.waitForText(expected.message)
        // The Sign in button still showing means the screen did not navigate away.
        rule.onNodeWithText("Sign in").assertExists()
    }

    @Test fun emptyFieldRefusedWithoutCall() {
        signIn("staff@renvavo.test", "")
        rule.onNodeWithText("Enter your password.").assertExists()
        // No progress label means the screen refused before any server call started.
        rule.onNodeWithText("Signing in…").assertDoesNotExist()
        // waitForIdle lets queued work finish, so a null session read afterwards means no login
        // went through.
        rule.waitForIdle()
        assertNull(runBlocking { TestBackend.app.container.store.session.first() })
    }

    @Test fun rightPasswordOpensHub() {
        signIn("staff@renvavo.test", "staff123")
        // A selectable Leads tab marks the hub. The wait covers the login round trip and the
        // navigation.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Leads") and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        // signedInName reads the stored session, so this also checks that the shown name comes
        // from it.
        rule.onNodeWithText(signedInName()).assertExists()
        rule.onNodeWithText("Sign in").assertDoesNotExist()
    }

    @Test fun googleSignsInTheTokensAccount() {
        // Set before the Google button is pressed, so the stub answers with this account.
        System.setProperty(GoogleSignInStub.ACCOUNT_PROPERTY, "approver@renvavo.test")
        try {
            rule.startApp()
            rule.shown("Sign in with Google").performScrollTo().performClick()
            // Polls the stored session, which becomes non-null once the Google sign-in has been
            // accepted.
            rule.waitUntil(10_000) { runBlocking { TestBackend.app.container.store.session.first() } != null }
            val user = runBlocking { TestBackend.app.container.store.session.first()!!.user }
            assertEquals("approver@renvavo.test", user.email)
            rule.waitForText(user.name)
        } finally {
            // Cleared in finally so that a failed assertion still leaves later tests with the
            // default stub account.
            System.clearProperty(GoogleSignInStub.ACCOUNT_PROPERTY)
        }
    }
}

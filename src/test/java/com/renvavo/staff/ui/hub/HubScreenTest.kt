/*
 * Tests the Hub after start-up with a stored session. It covers the greeting's counts against
 * home(), the offline banner on resume, sign-out when the server revokes the session, logout from
 * the header menu and the new-leads badge after a push. setUp grants the notification permission
 * before signing in, and each test starts the app itself. Expected values come from the repository
 * or the session rather than fixed numbers. The badge test is the exception: it relies on the
 * seeded count of 2.
 */
package com.renvavo.staff.ui.hub

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.push.StaffMessagingService
import com.renvavo.staff.ui.shown
import com.renvavo.staff.ui.signedInName
import com.renvavo.staff.ui.startApp
import com.renvavo.staff.ui.until
import com.renvavo.staff.ui.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Hub as the seeded staff member sees it after the app starts with a stored session. */
@RunWith(RobolectricTestRunner::class)
class HubScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * A getter, so each use reads the current TestBackend.app.
     */
    private val app get() = TestBackend.app

    @Before fun setUp() {
        TestBackend.fresh()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Granted up front so the app may post the sign-out notification on newer Android
        // versions.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        TestBackend.signIn("staff@renvavo.test", "staff123")
    }

    @Test fun greetingDueCountsFromHomeAndOfflineBanner() {
        // Read before launch, so the expected counts match the data the Hub loads.
        val home = (runBlocking { app.container.repository.home() } as ApiResult.Ok).value
        val s = rule.startApp()
        rule.waitForText(signedInName())
        // The !! fails the test if the reply lacks the leads or tasks section.
        val leads = home.leads!!; val tasks = home.tasks!!
        rule.shown(hasText("${leads.new} new leads to open"))
        rule.shown(hasText("${tasks.overdue} overdue"))
        // The due figure is overdue plus today; 2 overdue and 3 today show as 5.
        rule.waitForText("${leads.overdue + leads.today}")
        rule.waitForText("${tasks.overdue + tasks.today}")
        // No banner while the server answers.
        rule.onNode(hasText(DeviceInfo.offlineMessage(app))).assertDoesNotExist()
        // Back in the app with the server unreachable: the Hub refreshes on resume and raises the banner.
        TestBackend.offline(true)
        // Stepping the activity back to STARTED and then to RESUMED fires a resume without
        // relaunching it.
        s.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        rule.waitForText(DeviceInfo.offlineMessage(app))
        // The counts loaded earlier stay on screen alongside the banner.
        rule.onNode(hasText("${leads.new} new leads to open")).assertExists()
    }

    @Test fun sessionEndedByServerSignsOutWithNotification() {
        rule.startApp()
        rule.waitForText(signedInName())
        // After this stub call, the user's next authenticated request is answered with a revoked
        // session.
        TestBackend.stub("revoke?user=staff@renvavo.test")
        // Opening Today refreshes (HomeViewModel.refresh); the server answers SESSION_REVOKED.
        rule.shown(hasText("Attendance") and isSelectable()).performClick()
        // The Google button shows only on the sign-in screen.
        rule.waitForText("Sign in with Google")
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        // until idles the main looper between tries, so the toast and the notification posted
        // there can appear.
        rule.until {
            posted.allNotifications.any { shadowOf(it).contentTitle == "Signed out" } && ShadowToast.getTextOfLatestToast() != null
        }
        val n = posted.allNotifications.single { shadowOf(it).contentTitle == "Signed out" }
        // The toast and the notification carry the same text.
        assertEquals(ShadowToast.getTextOfLatestToast(), shadowOf(n).contentText)
        assertNull(runBlocking { app.container.store.session.first() })
    }

    @Test fun logoutFromMenuAfterConfirming() {
        rule.startApp()
        rule.waitForText(signedInName())
        // The header's menu button, the Hub's only plain button.
        rule.shown(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        rule.shown(hasText("Log out")).performClick()
        rule.waitForText("Log out?")
        // The menu closes as the dialog opens: tap the dialog's button once it is the only one.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Log out") and hasClickAction()).fetchSemanticsNodes().size == 1 }
        // Clicks the one remaining button, which is the dialog's.
        rule.shown(hasText("Log out") and hasClickAction()).performClick()
        rule.waitForText("Sign in with Google")
        // Confirming the dialog clears the stored session.
        assertNull(runBlocking { app.container.store.session.first() })
    }

    @Test fun newLeadPushRaisesTheBadge() {
        // The badge's count is cleared from the tab's semantics (it has a label), so its state is read.
        val badge = app.container.repository.newLeads
        rule.startApp()
        // Waits for the seeded count of 2, so the rise to 3 below is caused by the new lead.
        rule.waitUntil(10_000) { badge.value == 2 }
        // Posts a lead through the approver account, so the server's count changes before the push
        // arrives.
        TestBackend.postAs("approver@renvavo.test", "approve123", "mobile/leads",
            """{"name":"Asha Rao","phone":"9900011122","assigned_to":"u1"}""")
        // Feeds the messaging service an intent shaped like an FCM receive with type new_lead. The
        // badge reaching 3 shows the push led to a fresh count.
        Robolectric.buildService(StaffMessagingService::class.java).create().get()
            .handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "new_lead")
                .putExtra("title", "New lead").putExtra("body", "Asha Rao"))
        rule.waitUntil(10_000) { badge.value == 3 }
    }
}

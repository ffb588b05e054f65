package com.renvavo.staff.push

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import com.renvavo.staff.ui.MainActivity
import com.renvavo.staff.ui.until
import com.renvavo.staff.ui.leads.LeadsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = TestBackend.app

    @Before fun setUp() {
        TestBackend.fresh()
        // The test WorkManager is set up before the app's code runs for this test, using the
        // default test configuration.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        TestBackend.signIn("staff@renvavo.test", "staff123")
    }

    /**
     * Each call builds and creates a fresh service instance, which is never destroyed afterwards.
     */
    private fun service() = Robolectric.buildService(StaffMessagingService::class.java).create().get()

    @Test fun newLeadPushPostsNotificationWhoseTapOpensTheLead() {
        val type = runBlocking {
            // UNDISPATCHED starts collecting Push.received before handleIntent runs, so an
            // emission made during handleIntent is not missed.
            val received = async(start = CoroutineStart.UNDISPATCHED) { Push.received.first() }
            // What the platform hands the service for a data message.
            service().handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "new_lead").putExtra("title", "New lead").putExtra("body", "Asha Rao, Bengaluru")
                .putExtra("link", "leads/lead1"))
            withTimeout(5_000) { received.await() }
        }
        assertEquals("new_lead", type)
        // single() also fails the test unless exactly one notification was posted.
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New lead", shadowOf(n).contentTitle)
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("leads/lead1", tap.getStringExtra("link"))
        // Tapped while the app is open: MainActivity gets the intent, Leads opens the lead.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The tap intent is delivered only once newLeads has risen above zero, so the activity has
        // already loaded lead data.
        rule.until { app.container.repository.newLeads.value > 0 }
        activity.newIntent(tap)
        val leads = ViewModelProvider(activity.get())[LeadsViewModel::class.java]
        rule.until { leads.ui.value.detail?.lead?.name == "Rohit Mehta" }
        activity.pause().stop().destroy()
    }

    @Test fun linksParseAndAnUnparseableOneIsDropped() {
        assertEquals("tasks" to "task3", DeepLink.parse("tasks/task3"))
        assertEquals("leads" to null, DeepLink.parse("leads"))
        // A link whose section is not recognised, such as invoices, parses to null instead of a
        // pair.
        assertNull(DeepLink.parse("invoices/7"))
        // Tapped while signed in: MainActivity offers the link, MainScaffold takes it and drops it.
        val seen = mutableListOf<String?>()
        // Collecting on Unconfined records values as they are emitted, so seen shows the link
        // arriving and then being reset to null once MainScaffold drops it.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { DeepLink.pending.collect { seen += it } }
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("link", "invoices/7")).use {
            rule.until { seen.takeLast(2) == listOf("invoices/7", null) }
        }
        watch.cancel()
    }

    @Test fun newTokenIsRegisteredAndLogoutUnregistersIt() {
        service().onNewToken("fcm-token-1")
        assertTrue(TestBackend.stub("state"), TestBackend.stub("state").contains("fcm-token-1"))
        runBlocking { app.container.repository.logout() }
        assertFalse(TestBackend.stub("state"), TestBackend.stub("state").contains("fcm-token-1"))
    }
}

/*
 * Exercises punching in and out on the Attendance tab under Robolectric. setUp runs WorkManager on
 * a synchronous executor and gives the shadow connectivity manager an internet-capable network. It
 * then stores a session, starts the app and opens Attendance until "Not punched in" shows. punch
 * refuses the location permission the screen asks for. punchInAt instead grants it and feeds a GPS
 * fix at a chosen latitude. Tests flip TestBackend.offline and release queued WorkManager jobs
 * with the test driver, to check that offline saves are sent once the server answers.
 */
package com.renvavo.staff.ui.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import com.renvavo.staff.location.LocationTrackingService
import com.renvavo.staff.sync.EventWorker
import com.renvavo.staff.ui.MainActivity
import com.renvavo.staff.ui.shown
import com.renvavo.staff.ui.startApp
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Kept from startApp so that punch can reach the activity's permission request.
     */
    private lateinit var app: ActivityScenario<MainActivity>

    @Before fun setUp() {
        TestBackend.fresh()
        // A synchronous executor runs a released job on the calling thread, so its effect is ready
        // right after setAllConstraintsMet.
        WorkManagerTestInitHelper.initializeTestWorkManager(TestBackend.app,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // The device has a network with internet access; TestBackend.offline decides whether the server answers.
        val cm = TestBackend.app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        TestBackend.signIn("staff@renvavo.test", "staff123")
        app = rule.startApp()
        // Waits for the tab itself, since the hub may still be loading when startApp returns.
        rule.shown(hasText("Attendance") and isSelectable()).performClick()
        // Each test starts from the loaded, not-punched-in state.
        waitFor("Not punched in")
    }

    /**
     * substring defaults to true here, unlike hasText. Pass false to tell "Working" apart from
     * longer text that contains it.
     */
    private fun waitFor(text: String, substring: Boolean = true) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Presses a punch button and refuses the location permission the screen asks for. */
    private fun punch(button: String) {
        // Both buttons stay disabled until the previous punch has finished.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(button) and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // hasClickAction skips plain labels that carry the same text.
        rule.onNode(hasText(button) and hasClickAction()).performScrollTo().performClick()
        // Lets the click's permission request reach the activity before it is read.
        rule.waitForIdle()
        // Robolectric records the request without answering it, so the answer is delivered by
        // hand. Every entry is -1, which is PackageManager.PERMISSION_DENIED.
        app.onActivity { a ->
            val r = shadowOf(a).lastRequestedPermission
            @Suppress("DEPRECATION")
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(r.requestedPermissions.size) { -1 })
        }
    }

    @Test fun punchInThenAgain() {
        punch("Punch In")
        waitFor("Punch In Successful")
        // The exact status "Working" confirms the punch-in took effect before the second press.
        waitFor("Working", substring = false)
        // The second press should be refused with the server's already-punched-in message, even
        // without location.
        punch("Punch In")
        waitFor("You are already punched in.")
    }

    @Test fun offlinePunchOutReplayedByWorker() {
        punch("Punch In")
        waitFor("Working", substring = false)
        // The device still reports internet from setUp, so only the server's reply changes.
        TestBackend.offline(true)
        punch("Punch Out")
        waitFor("Punch Out Saved")
        waitFor("saved offline")
        TestBackend.offline(false)
        // single() asserts that exactly one job is queued under that unique name.
        val work = WorkManager.getInstance(TestBackend.app).getWorkInfosForUniqueWork("punch-out-sync").get().single()
        // Marking the constraints met runs the job at once on the synchronous executor, now that
        // the server answers again.
        WorkManagerTestInitHelper.getTestDriver(TestBackend.app)!!.setAllConstraintsMet(work.id)
        // The exact status "Punched out" shows the screen picked up the punch-out that was sent
        // later.
        waitFor("Punched out", substring = false)
    }

    /** Location on and permitted; presses Punch In while the GPS reports [latitude] until [shown] appears. */
    private fun punchInAt(latitude: Double, shown: String): LocationManager {
        // Granted on the application shadow before the press, so the screen gets location without
        // the refusal that punch sends.
        shadowOf(TestBackend.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = TestBackend.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Only latitude varies between tests. 12.9716 is accepted, while 13.0500 is refused; that
        // is about 0.078° further north, roughly 8.7 km.
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; longitude = 77.5946; accuracy = 8f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        rule.shown(hasText("Punch In") and hasClickAction()).performScrollTo().performClick()
        // The fix is sent again on every try because the screen may start listening only after the
        // press. Idling the main looper delivers it to listeners.
        rule.waitUntil(10_000) {
            shadowOf(lm).simulateLocation(fix)
            shadowOf(Looper.getMainLooper()).idle()
            rule.onAllNodes(hasText(shown, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        // Returned so that a test can switch location off afterwards.
        return lm
    }

    @Test fun geofenceRefusalShowsDistance() {
        // Only the fixed part of the distance text is matched, which keeps the number of metres
        // out of the test.
        punchInAt(13.0500, "m from Head Office")
        rule.onNode(hasText("You are outside the allowed office area.", substring = true)).assertExists()
        // A refused punch leaves the status unchanged.
        rule.onNode(hasText("Not punched in")).assertExists()
    }

    @Test fun gpsTurnedOffWhileTrackingIsReportedOrQueued() {
        val lm = punchInAt(12.9716, "Punch In Successful")
        // Robolectric only records the app's start-service request, so the service is built and
        // started by hand next.
        rule.waitUntil(10_000) { shadowOf(TestBackend.app).peekNextStartedService() != null }
        // Built from the recorded intent so it gets the same extras. startCommand(0, 1) passes
        // flags 0 and start id 1.
        val service = Robolectric.buildService(LocationTrackingService::class.java, shadowOf(TestBackend.app).nextStartedService)
            .create().startCommand(0, 1)
        // Flips the location setting and broadcasts PROVIDERS_CHANGED_ACTION. Idling the main
        // looper delivers that broadcast to the service.
        fun gps(on: Boolean) {
            shadowOf(lm).setLocationEnabled(on)
            TestBackend.app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
        }
        gps(false)
        // The stub's state text lists what the server has received, so gps_disabled there means
        // the report went through while online.
        rule.waitUntil(10_000) { TestBackend.stub("state").contains("gps_disabled") }
        // With the server unreachable, turning it back on is queued for EventWorker, which sends it once online.
        TestBackend.offline(true)
        gps(true)
        val wm = WorkManager.getInstance(TestBackend.app)
        // WorkManager tags each request with its worker's class name, so this finds the queued
        // event without knowing its unique name.
        rule.waitUntil(10_000) { wm.getWorkInfosByTag(EventWorker::class.java.name).get().isNotEmpty() }
        // Nothing reached the server while it was offline.
        assertFalse(TestBackend.stub("state").contains("tracking_resumed"))
        TestBackend.offline(false)
        WorkManagerTestInitHelper.getTestDriver(TestBackend.app)!!
            .setAllConstraintsMet(wm.getWorkInfosByTag(EventWorker::class.java.name).get().single().id)
        rule.waitUntil(10_000) { TestBackend.stub("state").contains("tracking_resumed") }
        // Ends the service that was built by hand.
        service.destroy()
    }
}

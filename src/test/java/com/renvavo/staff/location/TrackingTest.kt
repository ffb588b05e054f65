package com.renvavo.staff.location

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import com.renvavo.staff.core.Fmt
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.ui.home.HomeEvent
import com.renvavo.staff.ui.home.HomeViewModel
import java.time.Duration
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    private val app get() = TestBackend.app
    private val c get() = app.container
    private val gps get() = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before fun setUp() {
        TestBackend.fresh()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The device is online: its network has internet access.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        TestBackend.signIn("staff@renvavo.test", "staff123")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun until(what: String, check: () -> Boolean) {
        repeat(200) { idle(); if (check()) return; Thread.sleep(50) }
        throw AssertionError("timed out waiting for $what")
    }

    /** [afterMs] later on the device clock, the host's GPS reports a fix [northM] metres north of the office. */
    private fun fix(afterMs: Long, northM: Double, accuracy: Float) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMs))
        gps.simulateLocation(Location(GPS_PROVIDER).apply {
            latitude = 12.9716 + northM / 111_195.0; longitude = 77.5946; this.accuracy = accuracy
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        idle()
    }

    private fun queued() = runBlocking { c.db.pendingLocations().oldest(100).size }

    @Test fun punchInStartsTrackingThatFiltersStoresUploadsAndStops() {
        // Punch in: a fresh fix is asked for and attached; the server says tracking is active.
        val vm = HomeViewModel(app)
        val events = mutableListOf<HomeEvent>()
        vm.viewModelScope.launch { vm.events.collect { events += it } }
        vm.punchIn()
        until("the fix request") { gps.getLegacyLocationRequests(GPS_PROVIDER).isNotEmpty() }
        fix(0, 0.0, 8f)
        until("the service start") { shadowOf(app).peekNextStartedService() != null }
        assertTrue(events.toString(), (events.first() as HomeEvent.Message).text.startsWith("Punch In Successful"))

        // The system starts the service with the controller's intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationTrackingService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(LocationTrackingService::class.java, started).create().startCommand(0, 1)
        until("the tracking request") { gps.getLegacyLocationRequests(GPS_PROVIDER).isNotEmpty() }
        assertTrue(c.tracking.isRunning())

        // consider(), with the server's 2-minute interval and 25 m minimum distance:
        fix(0, 0.0, 10f)          // first fix: kept
        fix(10_000, 100.0, 10f)   // moved, but only 10 s after the last kept one: dropped
        fix(20_000, 300.0, 500f)  // worse than 200 m accuracy: dropped
        fix(10_000, 5.0, 10f)     // 40 s on, but only 5 m away: dropped
        fix(0, 100.0, 10f)        // 40 s on and 100 m away: kept
        fix(110_000, 100.0, 10f)  // not moved, but 90% of the interval passed: kept
        until("3 queued points") { queued() == 3 }

        // LocationSyncWorker uploads them once online; acked rows are deleted.
        val wm = WorkManager.getInstance(app)
        fun uploads() = wm.getWorkInfosForUniqueWork("location-sync").get()
        until("the upload to be queued") { uploads().isNotEmpty() }
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(uploads().first().id)
        until("the upload") { queued() == 0 && uploads().any { it.state == WorkInfo.State.SUCCEEDED } }
        val route = runBlocking { c.repository.locationHistory(Fmt.todayIst().toString()) } as ApiResult.Ok
        assertEquals(listOf("punch_in", "track", "track", "track"), route.value.sessions.single().points.map { it.kind })

        // stop() clears the tracked attendance and stops the service, which drops its request.
        runBlocking { c.tracking.stop() }
        assertEquals(LocationTrackingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertFalse(c.tracking.isRunning())
        assertEquals(null, runBlocking { c.store.trackingAttendanceNow() })
        assertTrue(gps.getLegacyLocationRequests(GPS_PROVIDER).isEmpty())
        vm.viewModelScope.cancel()
    }
}

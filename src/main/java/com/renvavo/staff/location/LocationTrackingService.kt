/*
 * Keeps a foreground service alive during an open work session, turns fused location fixes into
 * stored pending points and schedules their upload. onStartCommand promotes the service, then a
 * coroutine loads the session id, start time, permission and config before requesting updates on
 * the main looper. Each fix goes through the callback into consider, which filters it and writes
 * accepted points. A broadcast receiver follows GPS toggles. The fields are shared between that
 * coroutine, the main-thread callbacks and the receiver, and consider ignores fixes until
 * attendanceId has been set.
 */
package com.renvavo.staff.location

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.renvavo.staff.AppContainer
import com.renvavo.staff.StaffApp
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.core.Fmt
import com.renvavo.staff.core.TrustedClock
import com.renvavo.staff.data.remote.dto.ConfigDto
import com.renvavo.staff.sync.SyncScheduler
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map

/**
 * Foreground service that records location fixes while a work session is open.
 */
class LocationTrackingService : Service() {

    companion object {
        const val EXTRA_SINCE = "since_iso"
        /**
         * Serves as the fastest fix rate given to the fused client and as the least time between
         * two movement-triggered points.
         */
        private const val MIN_MOVE_GAP_MS = 20_000L
        /**
         * A fix whose reported accuracy is worse than 200 m is dropped; a fix that reports no
         * accuracy is kept.
         */
        private const val MAX_ACCEPTED_ACCURACY_M = 200f

        /** True while the service is alive. */
        @Volatile
        var running: Boolean = false
            private set
    }

    private val container: AppContainer by lazy { (application as StaffApp).container }

    /**
     * With a SupervisorJob a failing child does not cancel its siblings. onDestroy cancels the
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val fused by lazy { LocationServices.getFusedLocationProviderClient(this) }

    private var attendanceId: String? = null
    private var config: ConfigDto = ConfigDto()
    private var sinceText: String? = null
    /**
     * Zero means nothing has been recorded yet, which makes the next usable fix due at once; it is
     * in the same timebase as TrustedClock.fromElapsedNanos.
     */
    private var lastRecordedAt = 0L
    private var lastRecorded: Location? = null
    /**
     * Tracks whether the callback is registered, so removeLocationUpdates is only called when it
     * is.
     */
    private var updatesRequested = false
    private var gpsOff = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = true
        ContextCompat.registerReceiver(
            this, providerReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent means the system recreated the service.
        val restartedBySystem = intent == null
        intent?.getStringExtra(EXTRA_SINCE)?.let { sinceText = Fmt.time(it) }
        gpsOff = !DeviceInfo.isGpsEnabled(this)

        // Any exception here counts as a refused promotion.
        val promoted = try {
            ServiceCompat.startForeground(
                this, 1001,
                Notifications.tracking(this, sinceText, gpsOff),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
            )
            true
        } catch (e: Exception) {
            false
        }

        if (!promoted) {
            // The system refused the foreground promotion: alert the user,
            // report it and stop.
            Notifications.alert(
                this,
                1002,
                "Location tracking paused",
                "Your work session is still active. Tap to open Renvavo Staff and resume location tracking.",
            )
            scope.launch {
                container.repository.sendEvent(
                    "tracking_interrupted",
                    container.store.trackingAttendanceNow(),
                    "foreground_start_refused",
                )
            }
            stopSelf()
            // Not sticky, so the system does not recreate a service that could not go to the
            // foreground.
            return START_NOT_STICKY
        }

        scope.launch {
            val id = container.store.trackingAttendanceNow()
            // With no open session there is nothing to track, so the service stops. stopSelf runs
            // on Main.
            if (id == null) {
                withContext(Dispatchers.Main) { stopSelf() }
                return@launch
            }
            attendanceId = id
            // After a restart the intent carries no start time; read it from
            // the stored session.
            if (sinceText == null) {
                sinceText = container.store.trackingSinceNow()?.let { Fmt.time(it) }
            }
            val permitted = DeviceInfo.hasAnyLocation(this@LocationTrackingService)
            if (!permitted) {
                Notifications.alert(
                    this@LocationTrackingService,
                    1005,
                    "Location permission required",
                    "Location access was turned off, so work tracking has paused. Open Renvavo Staff to allow it again.",
                )
                container.repository.sendEvent("permission_revoked", id, null)
                withContext(Dispatchers.Main) { stopSelf() }
                return@launch
            }
            // Must be loaded before requestUpdates, which derives its interval from config.
            config = container.store.configNow()
            withContext(Dispatchers.Main) {
                refreshNotification()
                requestUpdates()
            }
            // Report that the system restarted the service.
            if (restartedBySystem) {
                container.repository.sendEvent(
                    "service_restarted",
                    id,
                    null,
                )
            }
            // React to sync-config changes while the service runs.
            container.store.config
                .map { it.interval_minutes to it.min_distance_m }
                .distinctUntilChanged()
                .drop(1)
                .collect { (interval, distance) ->
                    config = config.copy(
                        interval_minutes = interval,
                        min_distance_m = distance,
                    )
                    // drop(1) skips the value already applied through configNow, and
                    // distinctUntilChanged ignores edits to other fields. A change of interval
                    // from 5 to 10 minutes therefore re-requests once. The collect runs until the
                    // scope is cancelled.
                    withContext(Dispatchers.Main) { requestUpdates() }
                }
        }
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY
    }

    /** (Re)requests high-accuracy fixes using the configured interval. */
    private fun requestUpdates() {
        // The interval is clamped to 1–30 minutes: 0 gives 60,000 ms and 45 gives 1,800,000 ms.
        // The max delay lets the client batch fixes for up to one interval.
        val intervalMs = config.interval_minutes.coerceIn(1, 30) * 60_000L
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, intervalMs)
            .setMinUpdateIntervalMillis(MIN_MOVE_GAP_MS)
            .setMaxUpdateDelayMillis(intervalMs)
            .setWaitForAccurateLocation(false)
            .build()
        try {
            // Removing first keeps a config change from leaving two registrations of the same
            // callback.
            if (updatesRequested) fused.removeLocationUpdates(callback)
            fused.requestLocationUpdates(request, callback, Looper.getMainLooper())
            updatesRequested = true
        } catch (_: SecurityException) {
            scope.launch {
                container.repository.sendEvent("permission_revoked", attendanceId, null)
            }
            stopSelf()
        }
    }

    private fun consider(loc: Location) {
        // Fixes that arrive before the session id is loaded are discarded.
        val id = attendanceId ?: return
        // Drop unusably inaccurate fixes.
        if (loc.hasAccuracy() && loc.accuracy > MAX_ACCEPTED_ACCURACY_M) return
        // Use the fix's elapsed-realtime timestamp rather than its wall-clock time.
        val eventAt = TrustedClock.fromElapsedNanos(loc.elapsedRealtimeNanos)
        // Record when the configured interval has elapsed even if the person is
        // stationary; otherwise require both a safe interval and real movement.
        val intervalGapMs = config.interval_minutes.toLong() * 60_000L
        // The point is due at 90% of the raw configured interval, so a fix arriving slightly early
        // still counts. For example, 5 minutes is 300,000 ms, which gives a threshold of 270,000
        // ms.
        val intervalDue = lastRecordedAt == 0L ||
            eventAt - lastRecordedAt >= intervalGapMs * 9 / 10
        // Movement needs a previous fix, at least min_distance_m away, and at least 20 s since the
        // last point. With 100 m configured, a fix 150 m away after 30 s is recorded.
        val moved = lastRecorded != null &&
            loc.distanceTo(lastRecorded!!) >= config.min_distance_m &&
            eventAt - lastRecordedAt >= MIN_MOVE_GAP_MS
        if (!intervalDue && !moved) return
        // Updated synchronously on the main thread, before the asynchronous insert, so the next
        // fix is compared against this one.
        lastRecordedAt = eventAt
        lastRecorded = loc

        val point = DeviceInfo.toPending(this, loc, id)
        scope.launch {
            // Insert, then record the time of the last point, then schedule sync, so the sync job
            // finds the row already stored.
            container.db.pendingLocations().insert(point)
            container.store.setLastPointAt(point.capturedAt)
            SyncScheduler.enqueueLocations(this@LocationTrackingService)
        }
    }

    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // A result can hold several batched fixes, and each is filtered in order.
            result.locations.forEach { consider(it) }
        }
    }

    /** Re-posts the tracking notification with the current state. */
    private fun refreshNotification() {
        try {
            // notify can throw SecurityException without notification permission. It is swallowed
            // so tracking continues.
            NotificationManagerCompat.from(this)
                .notify(1001, Notifications.tracking(this, sinceText, gpsOff))
        } catch (_: SecurityException) {
        }
    }

    /**
     * Reports GPS provider toggles and updates the notification.
     */
    private val providerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val disabled = !DeviceInfo.isGpsEnabled(context)
            // PROVIDERS_CHANGED also fires for other providers, so only a real change in GPS state
            // is acted on.
            if (disabled == gpsOff) return
            gpsOff = disabled
            refreshNotification()
            scope.launch {
                container.repository.sendEvent(
                    if (disabled) "gps_disabled" else "tracking_resumed",
                    attendanceId,
                    null,
                )
            }
        }
    }

    override fun onDestroy() {
        running = false
        // Location updates stop first. runCatching absorbs a failing unregister, and cancelling
        // the scope ends the config collection and any pending inserts.
        if (updatesRequested) fused.removeLocationUpdates(callback)
        runCatching { unregisterReceiver(providerReceiver) }
        scope.cancel()
        super.onDestroy()
    }
}

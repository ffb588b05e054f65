package com.renvavo.staff.location

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.renvavo.staff.data.prefs.SessionStore

/** Starts and stops [LocationTrackingService] for a work session. */
class TrackingController(private val ctx: Context, private val store: SessionStore) {

    /**
     * Records the attendance first: the service reads it on start and stops itself without one.
     */
    suspend fun start(attendanceId: String, sinceIso: String?) {
        store.setTracking(attendanceId, sinceIso)
        ContextCompat.startForegroundService(
            ctx,
            Intent(ctx, LocationTrackingService::class.java)
                .putExtra(LocationTrackingService.EXTRA_SINCE, sinceIso),
        )
    }

    suspend fun stop() {
        store.setTracking(null, null)
        ctx.stopService(Intent(ctx, LocationTrackingService::class.java))
    }

    fun isRunning(): Boolean = LocationTrackingService.running
}

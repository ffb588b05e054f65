package com.renvavo.staff.data.repo

import android.content.Context
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.core.TrustedClock
import com.renvavo.staff.data.prefs.SessionStore
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.dto.LocationDto
import com.renvavo.staff.data.remote.dto.PunchInResponse
import com.renvavo.staff.data.remote.dto.PunchRequest
import com.renvavo.staff.data.remote.dto.TodayDto
import com.renvavo.staff.location.TrackingController

class StaffRepository(
    private val ctx: Context,
    private val api: StaffApi,
    private val store: SessionStore,
    val tracking: TrackingController,
) {

    /** After any punch result, (re)start or stop GPS tracking to match the server. */
    private suspend fun reconcileTracking(today: TodayDto, fromForeground: Boolean) {
        // Tracking needs all three: WORKING state, active tracking and a non-null attendance; the
        // !! below relies on that null check.
        val shouldTrack = today.state == "WORKING" && today.tracking.active && today.attendance != null
        if (shouldTrack) {
            val att = today.attendance!!
            // Tracking is started only from a foreground action; otherwise the
            // attendance is just recorded for tracking if none is set yet.
            if (fromForeground && !tracking.isRunning() &&
                DeviceInfo.hasAnyLocation(ctx)
            ) {
                tracking.start(att.attendance_id, att.punch_in_time)
            } else {
                // Reached also from the foreground when tracking already runs or no location is
                // available; an already stored attendance is never overwritten.
                if (store.trackingAttendanceNow() == null) {
                    store.setTracking(att.attendance_id, att.punch_in_time)
                }
            }
        } else {
            // A pending punch-out defers the stop.
            if (store.pendingPunchOutNow() != null) return
            // Stops even when the tracker is not running but a stored tracking attendance remains.
            if (tracking.isRunning() || store.trackingAttendanceNow() != null) {
                tracking.stop()
            }
        }
    }

    /** Punches in. On success caches today and config and reconciles tracking; a failure
     *  carrying today's state caches that and reconciles tracking with it. */
    suspend fun punchIn(location: LocationDto?): ApiResult<PunchInResponse> {
        val result = call { api.punchIn(PunchRequest(location)) }
        when (result) {
            is ApiResult.Ok -> {
                TrustedClock.syncWithServer(result.value.today.server_time)
                store.saveToday(result.value.today)
                result.value.config?.let { store.saveConfig(it) }
                reconcileTracking(result.value.today, fromForeground = true)
            }
            // A failure may carry the server's current day state.
            is ApiResult.Failed -> result.body?.today?.let {
                // Unlike success, a failure does not sync the clock or save config.
                store.saveToday(it)
                reconcileTracking(it, fromForeground = true)
            }
            // Offline leaves the cached day and tracking untouched.
            ApiResult.Offline -> {}
        }
        return result
    }

}

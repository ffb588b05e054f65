package com.renvavo.staff.data.repo

import android.content.Context
import com.renvavo.staff.core.toDto
import com.renvavo.staff.data.local.PendingLocationDao
import com.renvavo.staff.data.prefs.SessionStore
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.SESSION_CODES
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.TokenHolder
import com.renvavo.staff.data.remote.dto.SyncRequest
import com.renvavo.staff.data.remote.dto.TrackingEventRequest
import com.renvavo.staff.location.Notifications
import com.renvavo.staff.location.TrackingController
import com.renvavo.staff.sync.SyncScheduler

class StaffRepository(
    private val ctx: Context,
    private val api: StaffApi,
    private val store: SessionStore,
    private val queue: PendingLocationDao,
    private val tracking: TrackingController,
) {

    /** Outcome of one sync attempt. */
    enum class SyncOutcome { Done, Retry, Stopped }

    /**
     * Ship the offline queue to the server in batches. Returns [Done] when the queue is
     * drained or nothing more should be sent now, [Retry] on a transient failure, and
     * [Stopped] when there is no usable session.
     */
    private suspend fun syncPendingLocked(): SyncOutcome {
        if (TokenHolder.token == null) return SyncOutcome.Stopped   // no session, no call attempted
        while (true) {
            // Oldest first, at most 200 per request; the loop keeps sending while each response
            // acks something.
            val batch = queue.oldest(200)
            if (batch.isEmpty()) return SyncOutcome.Done
            when (val r = call { api.syncLocations(SyncRequest(batch.map { it.toDto() })) }) {
                is ApiResult.Ok -> {
                    val body = r.value
                    if (body.acked.isNotEmpty()) queue.delete(body.acked)
                    // The new interval is applied even when nothing in this batch was acked.
                    body.config?.let { store.updateInterval(it.interval_minutes, it.min_distance_m) }
                    val mine = store.trackingAttendanceNow()
                    // Stop only when the server asks and its active attendance differs from the
                    // one tracked here; with no local attendance nothing is stopped.
                    if (body.stop_tracking && mine != null && body.active_attendance_id != mine) {
                        // Only stop here when no punch-out is pending.
                        if (store.pendingPunchOutNow() == null) {
                            tracking.stop()
                            when (body.stop_reason) {
                                "stopped_by_admin" -> Notifications.alert(
                                    ctx, 1003, "Location tracking stopped",
                                    "Your administrator stopped location tracking for this work session.",
                                )
                                // Any other reason: stop silently.
                                else -> Unit
                            }
                        }
                    }
                    // Nothing acked: stop here rather than resend the same batch.
                    if (body.acked.isEmpty()) return SyncOutcome.Done
                }
                // Nothing is deleted, so the same rows are sent on retry.
                ApiResult.Offline -> return SyncOutcome.Retry
                is ApiResult.Failed -> when {
                    // Session errors leave the batch queued for a later attempt.
                    r.code in SESSION_CODES -> return SyncOutcome.Stopped
                    // A client error other than 429 won't succeed on retry: drop the batch.
                    r.status < 500 && r.status != 429 -> {
                        // Deletes every row of the batch, acked or not, so those locations are
                        // never sent again.
                        queue.delete(batch.map { it.locationId })
                        return SyncOutcome.Done
                    }
                    else -> return SyncOutcome.Retry // 5xx/429 — back off and try again
                }
            }
        }
    }

    /**
     * Send a tracking event. If it can't be delivered now, it is queued for the
     * sync worker to send later.
     */
    suspend fun sendEvent(event: String, attendanceId: String?, info: String?) {
        // Only a false from sendEventNow queues the event; handled failures are not retried.
        if (!sendEventNow(event, attendanceId, info)) {
            SyncScheduler.enqueueEvent(ctx, event, attendanceId, info)
        }
    }

    /**
     * Post a tracking event directly. Returns false only when sending again later
     * may succeed (offline or a 5xx).
     */
    suspend fun sendEventNow(
        event: String,
        attendanceId: String?,
        info: String?,
    ): Boolean {
        // No session counts as handled: returning true means sendEvent never queues the event, so
        // it is dropped, not retried.
        if (TokenHolder.token == null) return true
        return when (val r = call {
            api.trackingEvent(TrackingEventRequest(event, attendanceId, info))
        }) {
            is ApiResult.Ok -> true
            ApiResult.Offline -> false
            // Only a 5xx is worth retrying; any other failure counts as handled.
            is ApiResult.Failed -> r.status < 500
        }
    }
}

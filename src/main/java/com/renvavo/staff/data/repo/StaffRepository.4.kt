package com.renvavo.staff.data.repo

import android.content.Context
import com.renvavo.staff.core.Fmt
import com.renvavo.staff.core.TrustedClock
import com.renvavo.staff.data.prefs.PendingPunchOut
import com.renvavo.staff.data.prefs.SessionStore
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.dto.LocationDto
import com.renvavo.staff.data.remote.dto.PunchRequest
import com.renvavo.staff.location.TrackingController
import com.renvavo.staff.sync.SyncScheduler

class StaffRepository(
    private val ctx: Context,
    private val api: StaffApi,
    private val store: SessionStore,
    private val tracking: TrackingController,
) {

    /**
     * Records the punch time, syncs pending data, sends the punch-out and handles
     * the online, offline and already-punched-out outcomes.
     */
    suspend fun punchOut(location: LocationDto?, attendanceId: String?): PunchOutResult {
        // Taken before syncPending so a slow sync cannot push the punch time later; the same value
        // goes into both the request and the offline record.
        val offAt = TrustedClock.nowMillis()

        // 0) Deliver anything still pending before punching out.
        syncPending()

        // 1) Try to punch out now. When offline, persist the punch-out and
        //    schedule the worker to retry it.
        val req = PunchRequest(location?.copy(attendanceId = attendanceId), Fmt.iso(offAt))
        val result = call { api.punchOut(req) }

        return when (result) {
            is ApiResult.Ok -> {
                // 2) Online success.
                tracking.stop()
                store.saveToday(result.value.today)
                SyncScheduler.enqueueLocations(ctx)
                PunchOutResult.Completed(result.value.summary, result.value.today)
            }
            ApiResult.Offline -> {
                tracking.stop()
                // Reuses req.location, which already carries the attendanceId.
                store.setPendingPunchOut(PendingPunchOut(
                    attendanceId = attendanceId,
                    at = Fmt.iso(offAt),
                    location = req.location,
                ))
                SyncScheduler.enqueuePunchOut(ctx)
                PunchOutResult.SavedOffline
            }
            is ApiResult.Failed -> {
                val code = result.code
                val today = result.body?.today
                // The server already holds a punch-out, so this is treated as completed without a
                // summary; if no today body comes back, it falls through to Failed.
                if (code == "ALREADY_PUNCHED_OUT" && today != null) {
                    tracking.stop()
                    store.saveToday(today)
                    PunchOutResult.Completed(null, today)
                } else {
                    // Any other failure leaves tracking running and saves nothing, so the user can
                    // retry.
                    PunchOutResult.Failed(result.message)
                }
            }
        }
    }

}

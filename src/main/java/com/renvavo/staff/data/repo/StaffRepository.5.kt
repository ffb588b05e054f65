package com.renvavo.staff.data.repo

import android.content.Context
import com.renvavo.staff.data.prefs.SessionStore
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.SESSION_CODES
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.dto.PunchRequest
import com.renvavo.staff.location.Notifications
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class StaffRepository(
    private val ctx: Context,
    private val store: SessionStore,
) {
    private val api: StaffApi = StaffApiClient.api(store.baseUrl)
    private val syncLock = Mutex()

    enum class SyncOutcome { Done, Retry, Stopped }

    /** Replays a punch-out saved while offline. Returns false when it should be retried later. */
    suspend fun replayPendingPunchOut(): Boolean {
        val p = store.pendingPunchOutNow() ?: return true
        return when (val r = call { api.punchOut(PunchRequest(p.location, p.punched_out_at)) }) {
            is ApiResult.Ok -> {
                store.setPendingPunchOut(null)
                store.saveToday(r.value.today)
                Notifications.alert(ctx, 1003, "Attendance synced",
                    "Your offline Punch Out was saved. Attendance completed.")
                true
            }
            ApiResult.Offline -> false
            is ApiResult.Failed -> when {
                // Session errors return true but keep the pending punch-out stored, so a later
                // call replays it.
                r.code in SESSION_CODES -> true
                r.code == "ALREADY_PUNCHED_OUT" || r.code == "NOT_PUNCHED_IN" -> {
                    store.setPendingPunchOut(null)
                    r.body?.today?.let { store.saveToday(it) }
                    true
                }
                // Server errors and rate limiting count as temporary: the punch-out is kept and
                // false asks for a retry.
                r.status >= 500 || r.status == 429 -> false
                else -> {
                    // Any other rejection is final, so it is dropped to stop endless replays and
                    // the user is told.
                    store.setPendingPunchOut(null)
                    Notifications.alert(ctx, 1003,
                        "Punch Out needs attention", r.message)
                    true
                }
            }
        }
    }

    /**
     * Mutex is not reentrant, so the locked body must not take syncLock again.
     */
    suspend fun syncPending(): SyncOutcome = syncLock.withLock { syncPendingLocked() }
}

package com.renvavo.staff.data.repo

import com.renvavo.staff.core.TrustedClock
import com.renvavo.staff.data.local.PendingLocationDao
import com.renvavo.staff.data.prefs.SessionStore
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.TokenHolder
import com.renvavo.staff.data.remote.dto.AppPermissionsDto
import com.renvavo.staff.data.remote.dto.LoginResponse
import com.renvavo.staff.data.remote.dto.ProfileResponse
import com.renvavo.staff.data.remote.dto.PushTokenRequest
import com.renvavo.staff.location.TrackingController
import com.renvavo.staff.push.Push

class StaffRepository(
    private val api: StaffApi,
    private val store: SessionStore,
    private val queue: PendingLocationDao,
    private val tracking: TrackingController,
) {
    /**
     * Side effects run only for Ok. Any other result is returned unchanged and leaves stored state
     * untouched.
     */
    private suspend fun saveIfOk(r: ApiResult<LoginResponse>): ApiResult<LoginResponse> {
        if (r is ApiResult.Ok) {
            // Set the session token first: registerPush below returns early while
            // TokenHolder.token is null.
            TokenHolder.token = r.value.token
            TrustedClock.syncWithServer(r.value.today.server_time)
            store.saveLogin(r.value.token, r.value.user, r.value.business, r.value.config, r.value.today)
            setAccess(r.value.permissions)
            // Clear the remembered push token so registerPush does not skip a token that was
            // registered for a previous account.
            pushToken = null
            registerPush() // give the just-signed-in account this device's push token
        }
        return r
    }

    // Last push token registered for the signed-in account. Only used while a
    // session token is present and reset on login and logout, so the next
    // account registers the device again.
    @Volatile private var pushToken: String? = null

    /**
     * Register (or refresh) this device's push token against the CURRENT signed-in
     * account. Called after login and on every profile refresh.
     * No-op if not logged in or the token is unchanged for this account.
     */
    suspend fun registerPush(token: String? = null) {
        if (TokenHolder.token == null) return            // no session → nothing to register against
        val t = token ?: Push.token() ?: return
        if (t == pushToken) return                       // already registered for this account
        // pushToken is stored only on Ok, so a failed registration is tried again on the next
        // login or profile refresh.
        if (call { api.pushRegister(PushTokenRequest(t)) } is ApiResult.Ok) pushToken = t
    }

    suspend fun logout() {
        syncPending()                       // flush pending data before clearing
        // Drop this device's push token from the account being left so it stops
        // receiving that account's pushes; done before the server logout, then
        // local state is cleared.
        call { api.pushUnregister() }
        // Cleared whatever the unregister call returned, so the next sign-in registers the device
        // again.
        pushToken = null
        call { api.logout() }
        setAccess(NO_ACCESS)
        tracking.stop()
        queue.clear()
        store.clearSession()
        // Cleared last; until this line registerPush still sees a session.
        TokenHolder.token = null
    }

    // ── Profile / reconcile ──────────────────────────────────────────────
    suspend fun refresh(fromForeground: Boolean): ApiResult<ProfileResponse> =
        when (val r = call { api.profile() }) {
            is ApiResult.Ok -> {
                TrustedClock.syncWithServer(r.value.today.server_time)
                store.saveProfile(r.value.user, r.value.business, r.value.config, r.value.today)
                setAccess(r.value.permissions)
                // Runs after the new profile and permissions are saved.
                reconcileTracking(r.value.today, fromForeground)
                registerPush() // keep the device bound to the current account
                r
            }
            else -> r
        }

    companion object {
        /**
         * Every flag is false. logout applies this to revoke all access.
         */
        private val NO_ACCESS = AppPermissionsDto(
            manageStaff = false, viewLocations = false, viewReports = false,
            markAttendance = false, manageLeave = false, approveClaims = false,
            viewCustomerData = false, viewAuditLogs = false, manageSettings = false, sendMessages = false,
        )
    }
}

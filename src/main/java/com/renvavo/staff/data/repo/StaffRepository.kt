package com.renvavo.staff.data.repo

import android.content.Context
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.data.local.PendingLocationDao
import com.renvavo.staff.data.prefs.SessionStore
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.SESSION_CODES
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.TokenHolder
import com.renvavo.staff.data.remote.apiCall
import com.renvavo.staff.data.remote.dto.AppPermissionsDto
import com.renvavo.staff.data.remote.dto.GoogleLoginRequest
import com.renvavo.staff.data.remote.dto.LeadPermsDto
import com.renvavo.staff.data.remote.dto.LoginRequest
import com.renvavo.staff.data.remote.dto.LoginResponse
import com.renvavo.staff.location.Notifications
import com.renvavo.staff.location.TrackingController
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

class StaffRepository(
    private val ctx: Context,
    private val api: StaffApi,
    private val moshi: Moshi,
    private val store: SessionStore,
    private val queue: PendingLocationDao,
    val tracking: TrackingController
) {

    /**
     * Volatile so a value written on one thread is visible to readers on others without locking.
     */
    @Volatile private var pushToken: String? = null

    /** Emits a reason when the server reports that the session is no longer valid. */
    private val _sessionEnded = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val sessionEnded: SharedFlow<String> = _sessionEnded

    private val syncLock = Mutex()

    private val _leadAccess = MutableStateFlow(NO_LEADS)
    val leadAccess: StateFlow<LeadPermsDto> = _leadAccess

    private val _access = MutableStateFlow(NO_ACCESS)
    val access: StateFlow<AppPermissionsDto> = _access

    private val _newLeads = MutableStateFlow(0)
    val newLeads: StateFlow<Int> = _newLeads

    /** Clears local session state after the server ended the session and notifies observers. */
    private suspend fun endSession(message: String) {
        setAccess(NO_ACCESS)
        tracking.stop()
        store.clearSession()
        TokenHolder.setToken(null)
        Notifications.alert(
            ctx, 1004,
            "Signed out",
            message
        )
        // Emitted last, so observers already see access reset, tracking stopped, stored session
        // cleared and the token removed. With no replay, a reason emitted while nobody collects is
        // lost, and tryEmit drops it once four are buffered for a slow collector.
        _sessionEnded.tryEmit(message)
    }

    /** Runs an API call and ends the session when the server answers with a session error code. */
    private suspend fun <T> call(block: suspend () -> T): ApiResult<T> {
        val r = apiCall(moshi, block)
        // Only Failed results whose code is in SESSION_CODES end the session; the result is still
        // returned to the caller either way.
        if (r is ApiResult.Failed && r.code in SESSION_CODES) {
            endSession(r.message)
        }
        return r
    }

    // ---------- Auth ----------

    suspend fun login(identifier: String, password: String): ApiResult<LoginResponse> {
        val deviceId = store.deviceId()
        val device = DeviceInfo.device(deviceId)
        // Only the identifier is trimmed; the password is sent as entered.
        return apiCall(moshi) { api.login(LoginRequest(identifier.trim(), password, device)) }
            .let { saveIfOk(it) }
    }

    /** Signs in with a Google ID token. */
    suspend fun loginGoogle(idToken: String): ApiResult<LoginResponse> {
        val deviceId = store.deviceId()
        val device = DeviceInfo.device(deviceId)
        // Uses apiCall directly rather than call, so a session error code from a sign-in attempt
        // returns as a failure without ending any session.
        return apiCall(moshi) { api.loginGoogle(GoogleLoginRequest(idToken, device)) }
            .let { saveIfOk(it) }
    }

    companion object {
        const val MAX_BATCH = 200
        // Initial permission state, used until real permissions are set.
        val NO_LEADS = LeadPermsDto()
        val NO_ACCESS = AppPermissionsDto()
    }
}

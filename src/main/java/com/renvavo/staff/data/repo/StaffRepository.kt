package com.renvavo.staff.data.repo

import android.content.Context
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.core.Fmt
import com.renvavo.staff.core.TrustedClock
import com.renvavo.staff.core.toDto
import com.renvavo.staff.data.local.PendingLocationDao
import com.renvavo.staff.data.prefs.PendingPunchOut
import com.renvavo.staff.data.prefs.SessionStore
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.SESSION_CODES
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.TokenHolder
import com.renvavo.staff.data.remote.apiCall
import com.renvavo.staff.data.remote.dto.AppPermissionsDto
import com.renvavo.staff.data.remote.dto.ApproveTaskRequest
import com.renvavo.staff.data.remote.dto.ChangePasswordRequest
import com.renvavo.staff.data.remote.dto.CommentRequest
import com.renvavo.staff.data.remote.dto.CreateLeadRequest
import com.renvavo.staff.data.remote.dto.CreateLeadResponse
import com.renvavo.staff.data.remote.dto.CreateTaskRequest
import com.renvavo.staff.data.remote.dto.CreateTaskResponse
import com.renvavo.staff.data.remote.dto.FeatureDto
import com.renvavo.staff.data.remote.dto.FollowUpRequest
import com.renvavo.staff.data.remote.dto.GoogleLoginRequest
import com.renvavo.staff.data.remote.dto.HistoryResponse
import com.renvavo.staff.data.remote.dto.HomeSummaryDto
import com.renvavo.staff.data.remote.dto.LeadDetailResponse
import com.renvavo.staff.data.remote.dto.LeadPermsDto
import com.renvavo.staff.data.remote.dto.LeadUpdateRequest
import com.renvavo.staff.data.remote.dto.LeadsMetaDto
import com.renvavo.staff.data.remote.dto.LeadsPageDto
import com.renvavo.staff.data.remote.dto.LocationDto
import com.renvavo.staff.data.remote.dto.LocationHistoryResponse
import com.renvavo.staff.data.remote.dto.LoginRequest
import com.renvavo.staff.data.remote.dto.LoginResponse
import com.renvavo.staff.data.remote.dto.MeResponse
import com.renvavo.staff.data.remote.dto.MonthAttendanceDto
import com.renvavo.staff.data.remote.dto.OkResponse
import com.renvavo.staff.data.remote.dto.PhotoResponse
import com.renvavo.staff.data.remote.dto.ProfileResponse
import com.renvavo.staff.data.remote.dto.PunchInResponse
import com.renvavo.staff.data.remote.dto.PunchRequest
import com.renvavo.staff.data.remote.dto.PunchSummaryDto
import com.renvavo.staff.data.remote.dto.PushTokenRequest
import com.renvavo.staff.data.remote.dto.RemarkRequest
import com.renvavo.staff.data.remote.dto.ReportDto
import com.renvavo.staff.data.remote.dto.SalaryResponse
import com.renvavo.staff.data.remote.dto.SyncRequest
import com.renvavo.staff.data.remote.dto.TaskDetailResponse
import com.renvavo.staff.data.remote.dto.TaskMetaDto
import com.renvavo.staff.data.remote.dto.TaskPermsDto
import com.renvavo.staff.data.remote.dto.TaskStatusRequest
import com.renvavo.staff.data.remote.dto.TaskStatusResponse
import com.renvavo.staff.data.remote.dto.TasksPageDto
import com.renvavo.staff.data.remote.dto.TodayDto
import com.renvavo.staff.data.remote.dto.TrackingEventRequest
import com.renvavo.staff.data.remote.dto.UpdateProfileRequest
import com.renvavo.staff.data.remote.dto.UpdateProfileResponse
import com.renvavo.staff.location.Notifications
import com.renvavo.staff.location.TrackingController
import com.renvavo.staff.push.Push
import com.renvavo.staff.sync.SyncScheduler
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class StaffRepository(
    private val ctx: Context,
    private val api: StaffApi,
    private val moshi: Moshi,
    private val store: SessionStore,
    private val queue: PendingLocationDao,
    val tracking: TrackingController
) {

    // Last push token registered for the signed-in account. Only used while a
    // session token is present and reset on login and logout, so the next
    // account registers the device again.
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

    /**
     * Holds the current feature permissions. Only report() in this class narrows them.
     */
    private val _access = MutableStateFlow(NO_ACCESS)
    /** Full app permissions, including leads. */
    val access: StateFlow<AppPermissionsDto> = _access

    private val _newLeads = MutableStateFlow(0)
    /** Count of new leads from the Home summary. */
    val newLeads: StateFlow<Int> = _newLeads

    /** Clears local session state after the server ended the session and notifies observers. */
    private suspend fun endSession(message: String) {
        setAccess(NO_ACCESS)
        tracking.stop()
        store.clearSession()
        TokenHolder.token = null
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

    /**
     * Records the punch time, syncs pending data, sends the punch-out and handles
     * the online, offline and already-punched-out outcomes.
     */
    suspend fun punchOut(location: LocationDto?, attendanceId: String): PunchOutResult {
        // Taken before syncPending so a slow sync cannot push the punch time later; the same value
        // goes into both the request and the offline record.
        val offAt = TrustedClock.nowMillis()

        // 0) Deliver anything still pending before punching out.
        syncPending()

        // 1) Try to punch out now. When offline, persist the punch-out and
        //    schedule the worker to retry it.
        val req = PunchRequest(location?.copy(attendance_id = attendanceId), Fmt.iso(offAt))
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
                    attendance_id = attendanceId,
                    punched_out_at = Fmt.iso(offAt),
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
            val batch = queue.oldest(MAX_BATCH)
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

    suspend fun history(from: String, to: String): ApiResult<HistoryResponse> =
        call { api.history(from, to) }

    suspend fun locationHistory(date: String): ApiResult<LocationHistoryResponse> =
        call { api.locationHistory(date) }

    // ── Leads ──────────────────────────────────────────────────

    /**
     * Replaces the whole permission set; leadAccess follows its leads part.
     */
    private fun setAccess(p: AppPermissionsDto) {
        _access.value = p
        _leadAccess.value = p.leads
    }
    /**
     * Writes both flows so leadAccess and access.leads never disagree.
     */
    private fun setLeads(p: LeadPermsDto) {
        _leadAccess.value = p
        _access.value = _access.value.copy(leads = p)
    }
    /**
     * Only the tasks part changes; leadAccess is left as is.
     */
    private fun setTasks(p: TaskPermsDto) {
        _access.value = _access.value.copy(tasks = p)
    }

    /**
     * Runs block through call, then mirrors lead permissions from the outcome: a success that
     * carries permissions replaces them, and the two denial codes either clear them or reload
     * them. The result is returned unchanged either way.
     */
    private suspend fun <T> leadsCall(
        perms: (T) -> LeadPermsDto?, block: suspend () -> T,
    ): ApiResult<T> {
        val r = call(block)
        when (r) {
            is ApiResult.Ok -> perms(r.value)?.let { setLeads(it) }
            is ApiResult.Failed -> when (r.code) {
                "LEADS_ACCESS_DENIED" -> setLeads(NO_LEADS)   // drop all lead permissions
                "LEADS_ACTION_DENIED" -> refresh(false)       // reload permissions from the server
                else -> {}
            }
            ApiResult.Offline -> {}
        }
        return r
    }

    suspend fun leadsMeta(): ApiResult<LeadsMetaDto> =
        leadsCall({ it.permissions }, { api.leadsMeta() })

    suspend fun leads(
        search: String?, stage: String?, followUp: String?, page: Int,
        assigned: String? = null, limit: Int = 20, view: String? = null,
    ): ApiResult<LeadsPageDto> =
        leadsCall({ it.permissions }, {
            // A blank or whitespace-only search is sent as null, e.g. "  " becomes null.
            api.leads(search?.takeIf { q -> q.isNotBlank() }, stage, followUp, assigned, page, limit, view)
        })

    /**
     * Negative input is clamped, e.g. -3 stores 0.
     */
    fun setNewLeads(n: Int) { _newLeads.value = n.coerceAtLeast(0) }

    /** Refresh the new-lead count from the Home summary; zero when leads can't be viewed. */
    suspend fun refreshNewLeads() {
        // Reads the cached access, so this check is only as current as the last permission update.
        if (!access.value.leads.view) { _newLeads.value = 0; return }
        when (val r = call { api.home() }) {
            is ApiResult.Ok -> r.value.leads?.let { _newLeads.value = it.new }
            is ApiResult.Failed -> { }   // keep last known value
            ApiResult.Offline -> { }
        }
    }
    suspend fun lead(id: String): ApiResult<LeadDetailResponse> =
        leadsCall({ it.permissions }, { api.lead(id) })
    /**
     * The extractor always yields null, so a successful create leaves permissions as they were.
     */
    suspend fun createLead(body: CreateLeadRequest): ApiResult<CreateLeadResponse> =
        leadsCall({ null }, { api.createLead(body) })

    /** Apply a lead's status change / field edit. */
    suspend fun updateLead(id: String, body: LeadUpdateRequest): ApiResult<OkResponse> =
        leadsCall({ null }) { api.updateLead(id, body) }

    suspend fun addRemark(id: String, text: String): ApiResult<OkResponse> =
        leadsCall({ null }) { api.addRemark(id, RemarkRequest(text)) }

    suspend fun followUp(id: String, body: FollowUpRequest): ApiResult<OkResponse> =
        leadsCall({ null }) { api.followUp(id, body) }

    // ── Home ─────────────────────────────────────────────────────────────────
    suspend fun home(): ApiResult<HomeSummaryDto> =
        call { api.home() }.also { if (it is ApiResult.Ok) setAccess(it.value.permissions) }

    // ── Tasks ────────────────────────────────────────────────────────────────
    /**
     * Run a tasks call and update the local task permissions from whatever the
     * response carries. On an access denial reset the task permissions; on an
     * action denial re-fetch the profile.
     */
    private suspend fun <T> tasksCall(perms: (T) -> TaskPermsDto?, block: suspend () -> T): ApiResult<T> {
        val r = call(block)
        when {
            // A success whose response carries no permissions leaves the current task permissions
            // as they are.
            r is ApiResult.Ok -> perms(r.value)?.let { setTasks(it) }
            // Other failure codes change nothing here, and the caller gets the same result either
            // way.
            r is ApiResult.Failed && r.code == "TASKS_ACCESS_DENIED" ->
                setTasks(TaskPermsDto())
            r is ApiResult.Failed && r.code == "TASKS_ACTION_DENIED" -> refresh(false)
        }
        return r
    }

    /**
     * A blank or whitespace-only search is sent as null. The API takes assigned before page and
     * limit.
     */
    suspend fun tasks(search: String?, filter: String, page: Int, assigned: String? = null, limit: Int = 20): ApiResult<TasksPageDto> =
        tasksCall({ it.permissions }) { api.tasks(search?.takeIf { s -> s.isNotBlank() }, filter, assigned, page, limit) }

    suspend fun taskMeta(): ApiResult<TaskMetaDto> =
        tasksCall({ it.permissions }) { api.taskMeta() }

    /**
     * The create response carries no permissions, so only a denial code changes the task
     * permissions here.
     */
    suspend fun createTask(body: CreateTaskRequest): ApiResult<CreateTaskResponse> =
        tasksCall({ null }) { api.createTask(body) }

    suspend fun task(id: String): ApiResult<TaskDetailResponse> = tasksCall({ it.permissions }) { api.task(id) }

    suspend fun setTaskStatus(id: String, status: String): ApiResult<TaskStatusResponse> =
        tasksCall({ null }) { api.taskStatus(id, TaskStatusRequest(status)) }

    suspend fun commentTask(id: String, text: String): ApiResult<OkResponse> =
        tasksCall({ null }) { api.taskComment(id, CommentRequest(text)) }

    suspend fun approveTask(id: String, action: String, comment: String?): ApiResult<OkResponse> =
        tasksCall({ null }) {
            api.approveTask(id, ApproveTaskRequest(action, comment))
        }

    suspend fun me(): ApiResult<MeResponse> = call { api.me() }

    suspend fun updateMe(name: String?, phone: String?): ApiResult<UpdateProfileResponse> {
        val result = call { api.updateMe(UpdateProfileRequest(name, phone)) }
        // Refresh runs only after a successful update; on failure the result is returned without
        // refreshing.
        if (result is ApiResult.Ok) refresh(false)
        return result
    }

    suspend fun uploadPhoto(jpeg: ByteArray): ApiResult<PhotoResponse> {
        val result = call {
            // The bytes go out as given under field "photo" with type image/jpeg; nothing checks
            // they are JPEG.
            val part = MultipartBody.Part.createFormData(
                "photo", "photo.jpg",
                jpeg.toRequestBody("image/jpeg".toMediaType())
            )
            api.uploadPhoto(part)
        }
        if (result is ApiResult.Ok) refresh(false)
        return result
    }

    // ========================================================================
    // Profile photo, password and monthly attendance
    // ========================================================================

    suspend fun deletePhoto(): ApiResult<PhotoResponse> {
        val r = call { api.deletePhoto() }
        // The refresh runs only after a successful delete. A failed call is returned as it is,
        // with local state left untouched.
        if (r is ApiResult.Ok) refresh(false)
        return r
    }

    /**
     * Null values are passed into the request unchecked, so any validation happens on the server.
     */
    suspend fun changePassword(current: String, newPassword: String): ApiResult<OkResponse> =
        call { api.changePassword(ChangePasswordRequest(current, newPassword)) }

    suspend fun myAttendance(month: String?): ApiResult<MonthAttendanceDto> =
        call { api.myAttendance(month) }

    // ========================================================================
    // Module data
    // ========================================================================

    suspend fun mySalary(): ApiResult<SalaryResponse> = call { api.mySalary() }

    // A denied report call switches the reports feature off locally.
    suspend fun report(from: String?, to: String?): ApiResult<ReportDto> =
        call { api.report(from, to) }
            .also { r ->
                if (r is ApiResult.Failed && r.code == "REPORTS_ACCESS_DENIED")
                    // Only the reports entry is replaced, and the other features keep their
                    // current values. The next write to _access can turn reports back on.
                    _access.value = _access.value.copy(
                        reports = FeatureDto(false)
                    )
            }

    // ========================================================================
    // Outcomes
    // ========================================================================

    sealed interface PunchOutResult {
        data class Completed(val summary: PunchSummaryDto?, val today: TodayDto) : PunchOutResult
        data object SavedOffline : PunchOutResult
        data class Failed(val message: String) : PunchOutResult
    }

    companion object {
        const val MAX_BATCH = 200
        // Initial permission state, used until real permissions are set.
        val NO_LEADS = LeadPermsDto()
        val NO_ACCESS = AppPermissionsDto()
    }
}

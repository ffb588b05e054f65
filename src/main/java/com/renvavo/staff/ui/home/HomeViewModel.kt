/*
 * Keeps one HomeUi state built from several store flows plus a once-per-second tick, and sends
 * one-off notices (messages, GPS prompts, completion) through a separate event stream. punchIn and
 * punchOut share a busy marker. Each one collects a location when the device settings allow it,
 * calls the repository, turns the result into a message or event, and clears the marker in a
 * finally block. refresh reloads data from the repository and then re-queues any pending punch-out
 * and location uploads.
 */
package com.renvavo.staff.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvavo.staff.StaffApp
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.core.TrustedClock
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.repo.StaffRepository
import com.renvavo.staff.location.currentLocation
import com.renvavo.staff.sync.SyncScheduler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the Home screen: punch in / punch out with the real-device flow (device info,
 * GPS, online-only punch-in, offline-tolerant punch-out).
 */
class HomeViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The cast throws ClassCastException unless the process Application is StaffApp.
     */
    private val container = (app as StaffApp).container
    private val repo = container.repository

    private val _ui = MutableStateFlow(HomeUi())
    val ui: StateFlow<HomeUi> = _ui

    /**
     * Nothing is replayed. An event emitted while no collector is subscribed is lost. With
     * subscribers, emit suspends only once four events are waiting for a slow collector.
     */
    private val _events = MutableSharedFlow<HomeEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<HomeEvent> = _events

    init {
        viewModelScope.launch {
            // combine waits until all five sources have emitted once. The lambda copies a possibly
            // stale _ui.value, so collect moves only these six fields onto the current state
            // through update, keeping the tick's clock and indicator fields intact.
            combine(
                container.store.session, container.store.today, container.store.config,
                container.db.pendingLocations().countFlow(), container.store.pendingPunchOut,
            ) { session, today, config, pending, pendingPunchOut ->
                _ui.value.copy(
                    user = session?.user, business = session?.business,
                    today = today, config = config, pendingPoints = pending, pendingPunchOut = pendingPunchOut,
                )
            }.collect { v -> _ui.update { it.copy(
                user = v.user, business = v.business, today = v.today,
                config = v.config, pendingPoints = v.pendingPoints, pendingPunchOut = v.pendingPunchOut,
            ) } }
        }
        // Last tracked point time and the attendance being tracked.
        viewModelScope.launch {
            combine(
                container.store.lastPointAt, container.store.trackingAttendanceId,
            ) { lastPointAt, trackingId -> lastPointAt to trackingId }.collect { (lastPointAt, trackingId) ->
                _ui.update { it.copy(lastPointAt = lastPointAt, trackingAttendanceId = trackingId) }
            }
        }
        // Tick the clock + tracking and offline indicators once per second.
        viewModelScope.launch {
            // The loop ends only when viewModelScope is cancelled, which delay observes.
            while (true) {
                _ui.update {
                    it.copy(
                        now = TrustedClock.nowMillis(),
                        serviceRunning = container.tracking.isRunning(),
                        offline = !DeviceInfo.isOnline(getApplication()),
                    )
                }
                delay(1000)
            }
        }
    }

    fun refresh() {
        // Skips a second request while one is in flight. The flag is cleared only after the queued
        // sync work has been scheduled.
        if (_ui.value.refreshing) return
        viewModelScope.launch {
            _ui.update { it.copy(refreshing = true) }
            repo.refresh(fromForeground = true)
            // Re-queue a punch-out that is still waiting to be sent.
            val pending = container.store.pendingPunchOutNow()
            if (pending != null) SyncScheduler.enqueuePunchOut(getApplication())
            // Also re-queue pending location uploads.
            SyncScheduler.enqueueLocations(getApplication())
            _ui.update { it.copy(refreshing = false) }
        }
    }

    fun punchIn() {
        // Punch-in and punch-out share the busy field, so neither starts while the other is
        // running.
        if (_ui.value.busy != null) return
        viewModelScope.launch {
            val ctx = getApplication<Application>()
            _ui.update { it.copy(busy = Busy.PunchIn) }
            try {
                // Punch-in fails immediately when the device is offline, before any location
                // lookup. The finally block still clears busy.
                if (!DeviceInfo.isOnline(ctx)) {
                    msg("No internet connection. Punch In needs internet — please connect and try again.")
                    return@launch
                }
                val config = _ui.value.config
                // With no location permission the punch goes ahead without coordinates. With
                // permission and GPS on, a fix is requested. With GPS off, GpsOff is emitted, and
                // the punch continues without a location only when neither location nor tracking
                // is required; otherwise it stops with no message.
                val location = if (DeviceInfo.hasAnyLocation(ctx)) {
                    if (DeviceInfo.isGpsEnabled(ctx)) currentLocation(ctx) else {
                        _events.emit(HomeEvent.GpsOff)
                        // Without GPS we can still punch in if neither location nor tracking is required.
                        if (!config.require_location_punch_in && !config.tracking_enabled) null
                        else return@launch
                    }
                } else null

                // This also covers a GPS lookup that returned null.
                if (location == null && config.require_location_punch_in) {
                    msg("We couldn't get your location. Move to an open area (or near a window) and try again."); return@launch
                }
                val dto = location?.let { DeviceInfo.toDto(ctx, it) }
                when (val r = repo.punchIn(dto)) {
                    is ApiResult.Ok -> {
                        val today = r.value.today
                        val tracking = today.tracking.active
                        // Only mention GPS accuracy when it is worse than 100 m.
                        val acc = location
                            ?.takeIf { it.hasAccuracy() && it.accuracy > 100f }
                            ?.let { "\nGPS accuracy is low (±${it.accuracy.toInt()} m)." }.orEmpty()
                        // For example, tracking active and accuracy 152.7 m gives "Punch In
                        // Successful\nLocation tracking is now active.\nGPS accuracy is low (±152
                        // m)."; accuracy of exactly 100 m adds nothing.
                        val trackNote = if (tracking) "\nLocation tracking is now active." else ""
                        msg("Punch In Successful$trackNote$acc", success = true)
                    }
                    is ApiResult.Failed -> when (r.code) {
                        "OUTSIDE_GEOFENCE" -> msg(r.message + (r.body?.distance_m?.let {
                            "\nYou are about ${it.toInt()} m from ${r.body.office_name ?: "the office"}."
                        } ?: ""))
                        "ALREADY_PUNCHED_IN" -> msg("You are already punched in.", success = true)
                        else -> msg(r.message)
                    }
                    // The Offline result means the request itself failed to reach the server, even
                    // though the earlier connectivity check passed.
                    ApiResult.Offline -> msg("Connection lost. Please check your internet and try again.")
                }
            } finally {
                _ui.update { it.copy(busy = null) }
            }
        }
    }

    fun punchOut() {
        if (_ui.value.busy != null) return
        // Does nothing when there is no current attendance to close.
        val attendanceId = _ui.value.today?.attendance?.attendance_id ?: return
        viewModelScope.launch {
            val ctx = getApplication<Application>()
            _ui.update { it.copy(busy = Busy.PunchOut) }
            try {
                val config = _ui.value.config
                // Try to get a location when location access and GPS are available.
                val location = if (DeviceInfo.hasAnyLocation(ctx) && DeviceInfo.isGpsEnabled(ctx)) {
                    // Uses a 15-second limit for the fix, so a slow lookup does not stall
                    // punch-out.
                    currentLocation(ctx, timeoutMs = 15_000)
                } else null

                // When a location is required, punch-out is blocked until one is available.
                if (location == null && config.require_location_punch_out) {
                    // GpsOff is emitted only when GPS is switched off. A missing permission or a
                    // timed-out fix produces just the message.
                    if (!DeviceInfo.isGpsEnabled(ctx)) _events.emit(HomeEvent.GpsOff)
                    msg("Your location is required to punch out. Please turn on GPS and try again.")
                    return@launch
                }

                // The same attendanceId goes into the location payload and the repository call.
                val dto = location?.let { DeviceInfo.toDto(ctx, it, attendanceId = attendanceId) }
                // Completed hands the summary and today's data to the screen as an event.
                // SavedOffline is reported as a success because the punch-out was queued for later
                // sync.
                when (val r = repo.punchOut(dto, attendanceId)) {
                    is StaffRepository.PunchOutResult.Completed ->
                        _events.emit(HomeEvent.Completed(r.summary, r.today))
                    StaffRepository.PunchOutResult.SavedOffline ->
                        msg(
                            "Punch Out Saved\n" +
                                "You're offline — it will sync automatically when you're back online.\n" +
                                "Location tracking has stopped.",
                            success = true,
                        )
                    is StaffRepository.PunchOutResult.Failed -> msg(r.message)
                }
            } finally {
                // Clears busy on every exit, including early returns, failures and cancellation.
                _ui.update { it.copy(busy = null) }
            }
        }
    }

    /**
     * Returns the Job so the caller can wait on it or cancel it. onDone runs only after
     * repo.logout returns normally.
     */
    fun logout(onDone: () -> Unit): Job = viewModelScope.launch {
        repo.logout()
        onDone()
    }

    /**
     * Error messages use the default success = false; only confirmations pass true.
     */
    private suspend fun msg(text: String, success: Boolean = false) =
        _events.emit(HomeEvent.Message(text, success))
}

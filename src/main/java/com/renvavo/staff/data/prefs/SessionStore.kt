/*
 * Persists the signed-in session, server config, today's data, location-tracking state and a
 * device id in a DataStore, storing each DTO as a JSON string under its own key. Read-only Flows
 * decode these values on every DataStore emission, and the "Now" functions take one snapshot with
 * first(). The suspend writers each change their keys inside a single edit block. Decoding
 * failures are swallowed, so a corrupt or missing entry reads the same as an absent one.
 */
package com.renvavo.staff.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.renvavo.staff.data.remote.dto.BusinessDto
import com.renvavo.staff.data.remote.dto.ConfigDto
import com.renvavo.staff.data.remote.dto.TodayDto
import com.renvavo.staff.data.remote.dto.UserDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.util.UUID

/**
 * Everything persisted across launches, backed by Jetpack DataStore.
 */
class SessionStore(
    private val context: Context,
    moshi: Moshi,
) {
    private val userAdapter = moshi.adapter(UserDto::class.java)
    private val businessAdapter = moshi.adapter(BusinessDto::class.java)
    private val configAdapter = moshi.adapter(ConfigDto::class.java)
    private val todayAdapter = moshi.adapter(TodayDto::class.java)
    private val pendingPunchOutAdapter = moshi.adapter(PendingPunchOut::class.java)

    /**
     * Emits null unless the token, user and business are all present and decodable, so a
     * half-written or partly corrupt login reads as signed out.
     */
    val session: Flow<Session?> = context.dataStore.data.map { p ->
        val token = p[K.TOKEN] ?: return@map null
        val user = decode(p, K.USER, userAdapter) ?: return@map null
        val business = decode(p, K.BUSINESS, businessAdapter) ?: return@map null
        Session(token, user, business)
    }

    /**
     * Falls back to a default-constructed ConfigDto when the key is missing or fails to parse, so
     * callers never see null config.
     */
    val config: Flow<ConfigDto> = context.dataStore.data.map { decode(it, K.CONFIG, configAdapter) ?: ConfigDto() }
    val today: Flow<TodayDto?> = context.dataStore.data.map { decode(it, K.TODAY, todayAdapter) }
    val trackingAttendanceId: Flow<String?> = context.dataStore.data.map { it[K.TRACKING_ATTENDANCE] }
    val pendingPunchOut: Flow<PendingPunchOut?> = context.dataStore.data.map { decode(it, K.PENDING_PUNCH_OUT, pendingPunchOutAdapter) }
    val lastPointAt: Flow<Long?> = context.dataStore.data.map { it[K.LAST_POINT_AT] }

    /**
     * Any exception thrown by the adapter becomes null through runCatching, and a null result from
     * fromJson also yields null.
     */
    private fun <T> decode(p: Preferences, key: Preferences.Key<String>, adapter: JsonAdapter<T>): T? =
        p[key]?.let { runCatching { adapter.fromJson(it) }.getOrNull() }

    // ---- Snapshots ----

    suspend fun token(): String? = context.dataStore.data.first()[K.TOKEN]
    /**
     * Each snapshot suspends only until the first DataStore emission, then returns the value
     * current at that moment without collecting further.
     */
    suspend fun configNow(): ConfigDto = config.first()
    suspend fun trackingAttendanceNow(): String? = trackingAttendanceId.first()
    suspend fun trackingSinceNow(): String? = context.dataStore.data.first()[K.TRACKING_SINCE]
    suspend fun pendingPunchOutNow(): PendingPunchOut? = pendingPunchOut.first()

    // ---- Writes ----

    /** Generated once, then reused. */
    suspend fun deviceId(): String {
        // The stored id is returned unchanged on later calls and is not removed by clearSession.
        val existing = context.dataStore.data.first()[K.DEVICE_ID]
        if (existing != null) return existing
        // Produces ids of the form "and-" followed by a random UUID string.
        val fresh = "and-" + UUID.randomUUID()
        context.dataStore.edit { it[K.DEVICE_ID] = fresh }
        return fresh
    }

    suspend fun saveLogin(token: String, user: UserDto, business: BusinessDto, config: ConfigDto, today: TodayDto) {
        // All five keys change in one edit, so session collectors see either the old login or the
        // complete new one.
        context.dataStore.edit {
            it[K.TOKEN] = token
            it[K.USER] = userAdapter.toJson(user)
            it[K.BUSINESS] = businessAdapter.toJson(business)
            it[K.CONFIG] = configAdapter.toJson(config)
            it[K.TODAY] = todayAdapter.toJson(today)
        }
    }

    /**
     * Same writes as saveLogin except the token, which keeps its current value.
     */
    suspend fun saveProfile(user: UserDto, business: BusinessDto, config: ConfigDto, today: TodayDto) {
        context.dataStore.edit {
            it[K.USER] = userAdapter.toJson(user)
            it[K.BUSINESS] = businessAdapter.toJson(business)
            it[K.CONFIG] = configAdapter.toJson(config)
            it[K.TODAY] = todayAdapter.toJson(today)
        }
    }

    suspend fun saveToday(today: TodayDto) {
        context.dataStore.edit { it[K.TODAY] = todayAdapter.toJson(today) }
    }

    suspend fun saveConfig(config: ConfigDto) {
        context.dataStore.edit { it[K.CONFIG] = configAdapter.toJson(config) }
    }

    suspend fun updateInterval(intervalMinutes: Int, minDistance: Int) {
        val current = configNow()
        // For example, if the stored config has interval 15 and distance 50 and the call passes 15
        // and 50, nothing is written.
        if (current.interval_minutes == intervalMinutes && current.min_distance_m == minDistance) return
        // copy keeps every other config field as currently stored.
        saveConfig(current.copy(interval_minutes = intervalMinutes, min_distance_m = minDistance))
    }

    suspend fun setTracking(attendanceId: String?, sinceIso: String?) {
        context.dataStore.edit {
            // A null attendanceId clears both tracking keys and ignores sinceIso.
            if (attendanceId == null) {
                it.remove(K.TRACKING_ATTENDANCE)
                it.remove(K.TRACKING_SINCE)
            } else {
                it[K.TRACKING_ATTENDANCE] = attendanceId
                // With a null sinceIso, any earlier start time stays stored alongside the new
                // attendance id.
                if (sinceIso != null) it[K.TRACKING_SINCE] = sinceIso
            }
        }
    }

    suspend fun setLastPointAt(millis: Long) {
        context.dataStore.edit { it[K.LAST_POINT_AT] = millis }
    }

    suspend fun setPendingPunchOut(p: PendingPunchOut?) {
        context.dataStore.edit {
            // Passing null removes the entry, so pendingPunchOut then emits null.
            if (p == null) it.remove(K.PENDING_PUNCH_OUT)
            else it[K.PENDING_PUNCH_OUT] = pendingPunchOutAdapter.toJson(p)
        }
    }

    /** Drops the session and tracking state; the device id is kept. */
    suspend fun clearSession() {
        // Every key except DEVICE_ID is removed in one edit.
        context.dataStore.edit {
            it.remove(K.TOKEN)
            it.remove(K.USER)
            it.remove(K.BUSINESS)
            it.remove(K.CONFIG)
            it.remove(K.TODAY)
            it.remove(K.TRACKING_ATTENDANCE)
            it.remove(K.TRACKING_SINCE)
            it.remove(K.PENDING_PUNCH_OUT)
            it.remove(K.LAST_POINT_AT)
        }
    }

    /**
     * These strings are the on-disk key names, so renaming one leaves the previously stored value
     * unreachable.
     */
    private object K {
        val TOKEN = stringPreferencesKey("token")
        val DEVICE_ID = stringPreferencesKey("device_id")
        val USER = stringPreferencesKey("user")
        val BUSINESS = stringPreferencesKey("business")
        val CONFIG = stringPreferencesKey("config")
        val TODAY = stringPreferencesKey("today")
        val TRACKING_ATTENDANCE = stringPreferencesKey("tracking_attendance_id")
        val TRACKING_SINCE = stringPreferencesKey("tracking_since")
        val PENDING_PUNCH_OUT = stringPreferencesKey("pending_punch_out")
        /**
         * This is the only key stored as a Long rather than a string.
         */
        val LAST_POINT_AT = longPreferencesKey("last_point_at")
    }
}

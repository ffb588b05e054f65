/*
 * Holds one day's data decoded from JSON; only state and date must be present, and the other
 * fields have defaults.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TodayDto(
    val state: String,
    val date: String,
    val server_time: String? = null,
    val attendance: AttendanceDto? = null,
    val tracking: TrackingDto = TrackingDto(),
    val leave: LeaveDto? = null,
)

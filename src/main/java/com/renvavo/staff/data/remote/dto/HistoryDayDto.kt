/*
 * Holds a required date and kind, plus a status, punch times, working hours, a leave type and
 * flags, which default to null or false when not given.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HistoryDayDto(
    val date: String,
    val kind: String,
    val status: String? = null,
    val punch_in_time: String? = null,
    val punch_out_time: String? = null,
    val working_hours: Double? = null,
    val is_late: Boolean = false,
    val is_half_day: Boolean = false,
    val leave_type: String? = null,
    val geofence_exception: Boolean = false,
)

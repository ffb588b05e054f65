/*
 * Holds one attendance record parsed from JSON, where only attendance_id is required and every
 * other field may be absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time and uses the Kotlin defaults for missing keys, so
 * absent flags read false and absent minute counts read 0, while a missing attendance_id fails
 * parsing.
 */
@JsonClass(generateAdapter = true)
data class AttendanceDto(
    val attendance_id: String,

    val date: String? = null,

    val status: String? = null,

    val mode: String? = null,

    val punch_in_time: String? = null,

    val punch_out_time: String? = null,

    val working_hours: Double? = null,

    val overtime_hours: Double? = null,

    val is_late: Boolean = false,

    val late_minutes: Int = 0,

    val is_half_day: Boolean = false,

    val is_early_exit: Boolean = false,

    val early_exit_minutes: Int = 0,

    val geofence_exception: Boolean = false,

    val source: String? = null,

    val tracking_status: String? = null,

    val location_summary: LocationSummaryDto? = null
    )

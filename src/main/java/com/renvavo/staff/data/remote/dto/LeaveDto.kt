/*
 * Holds one leave entry: nullable type and date strings plus a half-day flag defaulting to false.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaveDto(
    val leave_type: String? = null,
    val start_date: String? = null,
    val end_date: String? = null,
    val is_half_day: Boolean = false,
)

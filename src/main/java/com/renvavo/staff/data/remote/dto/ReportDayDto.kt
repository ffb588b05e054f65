/*
 * Moshi-generated adapter reads one report day; if JSON omits kind, hours or late, their defaults
 * apply.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportDayDto(
    val date: String,
    val kind: String = "attendance",
    val status: String? = null,
    val hours: Double = 0.0,
    val late: Boolean = false,
)

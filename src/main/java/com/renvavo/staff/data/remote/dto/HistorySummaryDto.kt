/*
 * Totals for a history range; each count and total_hours default to zero.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HistorySummaryDto(
    val present: Int = 0,
    val half_day: Int = 0,
    val late: Int = 0,
    val leave: Int = 0,
    val total_hours: Double = 0.0,
)

/*
 * One month of attendance; only month is required, while the range, days and summary fall back to
 * defaults.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MonthAttendanceDto(
    val month: String,
    val from: String? = null,
    val to: String? = null,
    val days: List<HistoryDayDto> = emptyList(),
    val summary: HistorySummaryDto = HistorySummaryDto()
)

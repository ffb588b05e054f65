/*
 * Top-level history reply: a from/to range, its days and its summary, both defaulting to empty.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HistoryResponse(
    val from: String,
    val to: String,
    val days: List<HistoryDayDto> = emptyList(),
    val summary: HistorySummaryDto = HistorySummaryDto(),
)

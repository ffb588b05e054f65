package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/** Lead activity counts plus lead counts by stage. */
@JsonClass(generateAdapter = true)
data class LeadsReportDto(
    val assigned: Int = 0,
    val new_in_period: Int = 0,
    val won: Int = 0,
    val follow_ups_done: Int = 0,
    val overdue_follow_ups: Int = 0,
    val remarks_added: Int = 0,
    val stage_changes: Int = 0,
    val by_stage: List<StageCountDto> = emptyList(),
)

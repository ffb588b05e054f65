/*
 * Holds task report figures for a period: completions, on-time results, current overdue, review
 * and open counts, and counts per service.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TasksReportDto(
    val due_in_period: Int = 0,
    val completed: Int = 0,
    val completed_on_time: Int = 0,
    val on_time_rate: Int? = null,
    val overdue_now: Int = 0,
    val in_review: Int = 0,
    val open_now: Int = 0,
    val by_service: List<ServiceCountDto> = emptyList(),
)

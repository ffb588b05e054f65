/*
 * Holds one page of tasks from a JSON response, along with totals, paging, counts, permissions,
 * scope and optional assignees; every field has a default.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TasksPageDto(
    val items: List<TaskItemDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val pages: Int = 1,
    val counts: TaskCountsDto = TaskCountsDto(),
    val permissions: TaskPermsDto = TaskPermsDto(),
    val scope: String = "assigned",
    val assignees: List<AssigneeDto>? = null,
)

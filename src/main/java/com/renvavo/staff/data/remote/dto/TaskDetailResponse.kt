/*
 * Holds one task with its comments, activity, permissions and completion flag; every property
 * except task has a default when absent from the JSON.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskDetailResponse(
    val task: TaskDetailDto,
    val comments: List<TaskCommentDto> = emptyList(),
    val activity: List<TaskActivityDto> = emptyList(),
    val permissions: TaskPermsDto = TaskPermsDto(),
    val can_complete: Boolean = false,
)

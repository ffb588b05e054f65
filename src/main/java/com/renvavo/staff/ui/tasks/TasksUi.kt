/*
 * Immutable state for a task screen: permissions and assignees, the search, filter and assignee
 * inputs, a paged task list with per-status counts and load flags, and the currently open task's
 * detail with its own loading, error and saving flags.
 */
package com.renvavo.staff.ui.tasks

import com.renvavo.staff.data.remote.dto.AssigneeDto
import com.renvavo.staff.data.remote.dto.TaskCountsDto
import com.renvavo.staff.data.remote.dto.TaskDetailResponse
import com.renvavo.staff.data.remote.dto.TaskItemDto
import com.renvavo.staff.data.remote.dto.TaskMetaDto
import com.renvavo.staff.data.remote.dto.TaskPermsDto

/**
 * Defaults describe an empty screen: Open filter, page 0 of 1, nothing loaded, no error, and no
 * task open.
 */
data class TasksUi(
    val perms: TaskPermsDto = TaskPermsDto(),
    val search: String = "",
    val filter: TaskFilter = TaskFilter.Open,
    val assigned: String? = null,
    val assignees: List<AssigneeDto> = emptyList(),
    val businessScope: Boolean = false,

    val meta: TaskMetaDto? = null,
    val adding: Boolean = false,

    // --- list ---
    val items: List<TaskItemDto> = emptyList(),
    val counts: TaskCountsDto = TaskCountsDto(),
    val total: Int = 0,
    val page: Int = 0,
    val pages: Int = 1,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val loaded: Boolean = false,
    val error: String? = null,

    // --- task detail ---
    val openId: String? = null,
    val detail: TaskDetailResponse? = null,
    val detailLoading: Boolean = false,
    val detailError: String? = null,
    val saving: Boolean = false,
)

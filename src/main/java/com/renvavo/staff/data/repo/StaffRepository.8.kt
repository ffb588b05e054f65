package com.renvavo.staff.data.repo

import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.dto.CreateTaskRequest
import com.renvavo.staff.data.remote.dto.CreateTaskResponse
import com.renvavo.staff.data.remote.dto.FollowUpRequest
import com.renvavo.staff.data.remote.dto.HomeSummaryDto
import com.renvavo.staff.data.remote.dto.LeadUpdateRequest
import com.renvavo.staff.data.remote.dto.OkResponse
import com.renvavo.staff.data.remote.dto.RemarkRequest
import com.renvavo.staff.data.remote.dto.TaskMetaDto
import com.renvavo.staff.data.remote.dto.TaskPermsDto
import com.renvavo.staff.data.remote.dto.TasksPageDto

class StaffRepository(
    private val api: StaffApi,
) {
    /** Apply a lead's status change / field edit. */
    suspend fun updateLead(id: String, body: LeadUpdateRequest): ApiResult<OkResponse> =
        leadsCall({ null }) { api.updateLead(id, body) }

    suspend fun addRemark(id: String, text: String): ApiResult<OkResponse> =
        leadsCall({ null }) { api.addRemark(id, RemarkRequest(text)) }

    suspend fun followUp(id: String, body: FollowUpRequest): ApiResult<OkResponse> =
        leadsCall({ null }) { api.followUp(id, body) }

    // ── Home ─────────────────────────────────────────────────────────────────
    suspend fun home(): ApiResult<HomeSummaryDto> =
        call { api.home() }.also { if (it is ApiResult.Ok) setAccess(it.value.permissions) }

    // ── Tasks ────────────────────────────────────────────────────────────────
    /**
     * Run a tasks call and update the local task permissions from whatever the
     * response carries. On an access denial reset the task permissions; on an
     * action denial re-fetch the profile.
     */
    private suspend fun <T> tasksCall(perms: (T) -> TaskPermsDto?, block: suspend () -> T): ApiResult<T> {
        val r = call(block)
        when {
            // A success whose response carries no permissions leaves the current task permissions
            // as they are.
            r is ApiResult.Ok -> perms(r.value)?.let { setTasks(it) }
            // Other failure codes change nothing here, and the caller gets the same result either
            // way.
            r is ApiResult.Failed && r.code == "TASKS_ACCESS_DENIED" ->
                setTasks(TaskPermsDto())
            r is ApiResult.Failed && r.code == "TASKS_ACTION_DENIED" -> refresh(false)
        }
        return r
    }

    /**
     * A blank or whitespace-only search is sent as null. The API takes assigned before page and
     * limit.
     */
    suspend fun tasks(search: String?, filter: String, page: Int, assigned: String? = null, limit: Int = 20): ApiResult<TasksPageDto> =
        tasksCall({ it.permissions }) { api.tasks(search?.takeIf { s -> s.isNotBlank() }, filter, assigned, page, limit) }

    suspend fun taskMeta(): ApiResult<TaskMetaDto> =
        tasksCall({ it.permissions }) { api.taskMeta() }

    /**
     * The create response carries no permissions, so only a denial code changes the task
     * permissions here.
     */
    suspend fun createTask(body: CreateTaskRequest): ApiResult<CreateTaskResponse> =
        tasksCall({ null }) { api.createTask(body) }
}

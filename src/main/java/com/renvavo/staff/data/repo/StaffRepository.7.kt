package com.renvavo.staff.data.repo

import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.StaffApi
import com.renvavo.staff.data.remote.dto.AppPermissionsDto
import com.renvavo.staff.data.remote.dto.CreateLeadRequest
import com.renvavo.staff.data.remote.dto.CreateLeadResponse
import com.renvavo.staff.data.remote.dto.HistoryResponse
import com.renvavo.staff.data.remote.dto.LeadDetailResponse
import com.renvavo.staff.data.remote.dto.LeadPermsDto
import com.renvavo.staff.data.remote.dto.LeadsMetaDto
import com.renvavo.staff.data.remote.dto.LeadsPageDto
import com.renvavo.staff.data.remote.dto.LocationHistoryResponse
import com.renvavo.staff.data.remote.dto.TaskPermsDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StaffRepository(
    private val api: StaffApi,
    private val session: SessionStore,
    private val tokenStore: TokenStore,
    private val locCache: LocationCache? = null,
    private val dao: com.renvavo.staff.data.local.StaffDao? = null,
) {
    suspend fun history(from: String, to: String): ApiResult<HistoryResponse> =
        call { api.history(from, to) }

    suspend fun locationHistory(date: String): ApiResult<LocationHistoryResponse> =
        call { api.locationHistory(date) }

    // ── Leads ──────────────────────────────────────────────────

    private val _leadAccess = MutableStateFlow(NO_LEADS)
    val leadAccess: StateFlow<LeadPermsDto> = _leadAccess

    private val _access = MutableStateFlow(AppPermissionsDto())
    /** Full app permissions, including leads. */
    val access: StateFlow<AppPermissionsDto> = _access

    // null until the count has been set or fetched.
    private val _newLeads = MutableStateFlow<Int?>(null)
    /** Count of new leads from the Home summary. */
    val newLeads: StateFlow<Int?> = _newLeads

    /**
     * Replaces the whole permission set; leadAccess follows its leads part.
     */
    private fun setAccess(p: AppPermissionsDto) {
        _access.value = p
        _leadAccess.value = p.leads
    }
    /**
     * Writes both flows so leadAccess and access.leads never disagree.
     */
    private fun setLeads(p: LeadPermsDto) {
        _leadAccess.value = p
        _access.value = _access.value.copy(leads = p)
    }
    /**
     * Only the tasks part changes; leadAccess is left as is.
     */
    private fun setTasks(p: TaskPermsDto) {
        _access.value = _access.value.copy(tasks = p)
    }

    /**
     * Runs block through call, then mirrors lead permissions from the outcome: a success that
     * carries permissions replaces them, and the two denial codes either clear them or reload
     * them. The result is returned unchanged either way.
     */
    private suspend fun <T> leadsCall(
        perms: (T) -> LeadPermsDto?, block: suspend () -> T,
    ): ApiResult<T> {
        val r = call(block)
        when (r) {
            is ApiResult.Ok -> perms(r.value)?.let { setLeads(it) }
            is ApiResult.Failed -> when (r.code) {
                "LEADS_ACCESS_DENIED" -> setLeads(NO_LEADS)   // drop all lead permissions
                "LEADS_ACTION_DENIED" -> refresh(false)       // reload permissions from the server
                else -> {}
            }
        }
        return r
    }

    suspend fun leadsMeta(): ApiResult<LeadsMetaDto> =
        leadsCall({ it.permissions }, { api.leadsMeta() })

    suspend fun leads(
        search: String?, stage: String, followUp: String, page: Int,
        assigned: String? = null, limit: Int = 20, view: String? = null,
    ): ApiResult<LeadsPageDto> =
        leadsCall({ it.permissions }, {
            // A blank or whitespace-only search is sent as null, e.g. "  " becomes null.
            api.leads(search?.takeIf { q -> q.isNotBlank() }, stage, followUp, assigned, page, limit, view)
        })

    /**
     * Negative input is clamped, e.g. -3 stores 0.
     */
    fun setNewLeads(n: Int) { _newLeads.value = n.coerceAtLeast(0) }

    /** Refresh the new-lead count from the Home summary; zero when leads can't be viewed. */
    suspend fun refreshNewLeads() {
        // Reads the cached access, so this check is only as current as the last permission update.
        if (!access.value.leads.view) { _newLeads.value = 0; return }
        when (val r = call { api.home() }) {
            is ApiResult.Ok -> r.value?.leads?.let { _newLeads.value = it.new }
            is ApiResult.Failed -> { }   // keep last known value
        }
    }
    suspend fun lead(id: String): ApiResult<LeadDetailResponse> =
        leadsCall({ it.permissions }, { api.lead(id) })
    /**
     * The extractor always yields null, so a successful create leaves permissions as they were.
     */
    suspend fun createLead(body: CreateLeadRequest): ApiResult<CreateLeadResponse> =
        leadsCall({ null }, { api.createLead(body) })

    companion object {
        private val NO_LEADS = LeadPermsDto()
    }
}

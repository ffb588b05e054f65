/*
 * Holds the whole state of the leads screen as one immutable value. It covers permissions, search
 * and filter choices, and lookup lists such as stages, sources and staff. It also holds the loaded
 * page of leads with its counts and paging, and the open lead's detail with its own loading and
 * error flags.
 */
package com.renvavo.staff.ui.leads

import com.renvavo.staff.data.remote.dto.AssigneeDto
import com.renvavo.staff.data.remote.dto.ExistingLeadDto
import com.renvavo.staff.data.remote.dto.LeadCountsDto
import com.renvavo.staff.data.remote.dto.LeadDetailResponse
import com.renvavo.staff.data.remote.dto.LeadItemDto
import com.renvavo.staff.data.remote.dto.LeadPermsDto
import com.renvavo.staff.data.remote.dto.StaffDto
import com.renvavo.staff.data.remote.dto.StageDto

/**
 * Every field has a default, so LeadsUi() is a starting state with nothing loaded, no error, page
 * 0 of 1, and stage, assigned and openId unset. Being a data class, it is updated with copy(),
 * which gives a new value. staff is the only list that defaults to null rather than empty.
 */
data class LeadsUi(
    val perms: LeadPermsDto = LeadPermsDto(),
    val search: String = "",
    val stage: String? = null,
    val filter: FollowUpFilter = FollowUpFilter.All,
    val view: ViewFilter = ViewFilter.All,
    val assigned: String? = null,
    val assignees: List<AssigneeDto> = emptyList(),
    val businessScope: Boolean = false,
    val stages: List<StageDto> = emptyList(),
    val sources: List<String> = emptyList(),
    val staff: List<StaffDto>? = null,
    val followUpTypes: List<String> = emptyList(),
    val adding: Boolean = false,
    val duplicate: ExistingLeadDto? = null,
    val items: List<LeadItemDto> = emptyList(),
    val counts: LeadCountsDto = LeadCountsDto(),
    val total: Int = 0,
    val page: Int = 0,
    val pages: Int = 1,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val loaded: Boolean = false,
    val error: String? = null,
    val openId: String? = null,
    val detail: LeadDetailResponse? = null,
    val detailLoading: Boolean = false,
    val detailError: String? = null,
    val saving: Boolean = false,
)

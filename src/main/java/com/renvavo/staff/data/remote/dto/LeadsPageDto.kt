package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/** One page of leads, with counts, permissions and assignees. */
@JsonClass(generateAdapter = true)
data class LeadsPageDto(
    val items: List<LeadItemDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val pages: Int = 1,
    val counts: LeadCountsDto = LeadCountsDto(),
    val permissions: LeadPermsDto = LeadPermsDto(),
    val scope: String = "assigned",
    val assignees: List<AssigneeDto>? = null,
)

/*
 * Holds permissions, stages, follow-up types, sources and an optional staff list; every field has
 * a default that is used when its key is absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeadsMetaDto(
    val permissions: LeadPermsDto = LeadPermsDto(),
    val stages: List<StageDto> = emptyList(),
    val follow_up_types: List<String> = emptyList(),
    val sources: List<String> = emptyList(),
    val staff: List<StaffDto>? = null,
)

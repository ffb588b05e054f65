package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/** Full lead detail, snake_case. */
@JsonClass(generateAdapter = true)
data class LeadDetailDto(
    val lead_id: String,
    val name: String,
    val assigned_to: String? = null,
    val assigned_to_name: String? = null,
    val stage: String = "New",
    val enquiry: String = "",
    val source: String? = null,
    val city: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val company: String? = null,
    val created_at: String? = null,
    val follow_up_bucket: String = "none",
    val follow_up: FollowUpInfoDto? = null,
    val extra: List<ExtraFieldDto> = emptyList(),
    val view_status: String = "opened",
    val opened_by_name: String? = null,
    val opened_at: String? = null,
)

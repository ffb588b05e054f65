/*
 * Wraps a lead detail payload: the lead is required, while each list, and the permissions, falls
 * back to an empty list or a default LeadPermsDto when absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) data class LeadDetailResponse(
  val lead: LeadDetailDto,
  val remarks: List<RemarkDto> = emptyList(),
  val timeline: List<TimelineDto> = emptyList(),
  val followups: List<FollowupHistoryDto> = emptyList(),
  val stages: List<StageDto> = emptyList(),
  val follow_up_types: List<String> = emptyList(),
  val permissions: LeadPermsDto = LeadPermsDto(),
)

/*
 * Required today plus message and summary, both null when absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PunchOutResponse(
  val message: String? = null,
  val today: TodayDto,
  val summary: PunchSummaryDto? = null,
)

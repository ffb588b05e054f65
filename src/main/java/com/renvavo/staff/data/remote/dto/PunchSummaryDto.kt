/*
 * All four fields are nullable with null defaults, so any may be omitted.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PunchSummaryDto(
  val punch_in_time: String? = null,
  val punch_out_time: String? = null,
  val working_hours: Double? = null,
  val location_summary: LocationSummaryDto? = null,
)

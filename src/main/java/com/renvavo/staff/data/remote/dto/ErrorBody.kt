package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * Error response body; every field is optional.
 */
@JsonClass(generateAdapter = true)
data class ErrorBody(
  val detail: String? = null,
  val code: String? = null,
  val distance_m: Double? = null,
  val office_name: String? = null,
  val today: TodayDto? = null,
  val existing: ExistingLeadDto? = null,
)

/*
 * Pairs a non-null stage string with an Int count; neither has a default.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class StageCountDto(
  val stage: String,
  val count: Int,
)

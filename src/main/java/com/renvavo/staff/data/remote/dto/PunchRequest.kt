/*
 * location and punched_out_at are both optional, defaulting to null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PunchRequest(
  val location: LocationDto? = null,
  val punched_out_at: String? = null,
)

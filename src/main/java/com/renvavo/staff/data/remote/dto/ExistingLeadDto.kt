/*
 * Describes the lead carried in an error body's existing field, with defaults for every property.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExistingLeadDto(
  val lead_id: String? = null,
  val name: String? = null,
  val assigned_to_name: String? = null,
  val can_open: Boolean = false,
)

/*
 * Holds a follow-up time, a type with a "call" default, and optional notes.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class FollowUpInfoDto(
  val at: String,
  val type: String = "call",
  val notes: String? = null,
)

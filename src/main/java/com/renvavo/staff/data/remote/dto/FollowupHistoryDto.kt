/*
 * Holds one follow-up history entry: a required id, text with a non-null default, and optional
 * type, due, by and at strings.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class FollowupHistoryDto(
  val id: String,
  val type: String? = null,
  val text: String = "",
  val due: String? = null,
  val by: String? = null,
  val at: String? = null,
)

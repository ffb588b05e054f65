/*
 * Carries optional date, type, notes and action strings for a follow-up, each defaulting to null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class FollowUpRequest(
  val date: String? = null,
  val type: String? = null,
  val notes: String? = null,
  val action: String? = null,
)

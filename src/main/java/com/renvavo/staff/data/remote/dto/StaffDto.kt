/*
 * Pairs a required user_id with a required name, both non-null strings.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class StaffDto(
  val user_id: String,
  val name: String,
)

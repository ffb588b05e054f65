/*
 * Holds key, label and value strings, all required, non-null and without defaults.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExtraFieldDto(
  val key: String,
  val label: String,
  val value: String,
)

/*
 * Holds a single view flag, which is false when the key is absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeatureDto(
  val view: Boolean = false,
)

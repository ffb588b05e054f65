/*
 * Device details carried as JSON; all six fields are required and named exactly as their JSON
 * keys.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceDto(
  val device_id: String,
  val model: String,
  val manufacturer: String,
  val android_version: String,
  val sdk_int: Int,
  val app_version: String,
)

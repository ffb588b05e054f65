/*
 * Login payload made of identifier, password and device details, mapped through a Moshi adapter.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(
  val identifier: String,
  val password: String,
  val device: DeviceDto,
)

/*
 * Login reply; token, user, business, config and today must appear in the JSON, while expires_in
 * and permissions fall back to defaults.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
  val token: String,
  val expires_in: Long = 0L,
  val user: UserDto,
  val business: BusinessDto,
  val config: ConfigDto,
  val today: TodayDto,
  val permissions: AppPermissionsDto = AppPermissionsDto(),
)

/*
 * Top-level profile payload; permissions falls back to a default-constructed AppPermissionsDto
 * when its key is absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileResponse(
    val user: UserDto,
    val business: BusinessDto,
    val config: ConfigDto,
    val today: TodayDto,
    val permissions: AppPermissionsDto = AppPermissionsDto(),
)

/*
 * Holds the response to a profile update: the updated profile and an ok flag that defaults to
 * true.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateProfileResponse(
    val ok: Boolean = true,
    val profile: MyProfileDto,
)

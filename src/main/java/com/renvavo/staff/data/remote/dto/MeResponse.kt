/*
 * Response carrying a profile; salary_enabled defaults to false when absent.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeResponse(val profile: MyProfileDto, val salary_enabled: Boolean = false)

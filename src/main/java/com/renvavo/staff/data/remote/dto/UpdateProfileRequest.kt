/*
 * Profile update body; both fields optional and default to null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateProfileRequest(
    val name: String? = null,
    val phone: String? = null,
)

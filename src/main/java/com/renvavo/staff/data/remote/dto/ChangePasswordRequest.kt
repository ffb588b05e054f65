/*
 * Request body carrying the current and the new password.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChangePasswordRequest(
    val current_password: String,
    val new_password: String,
)

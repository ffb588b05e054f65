/*
 * The JSON shape of a staff user: user_id and name are required strings, and every other field is
 * optional with a null default.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserDto(
    val user_id: String,
    val employee_id: String? = null,
    val name: String,
    val email: String? = null,
    val role: String? = null,
    val designation: String? = null,
    val department: String? = null,
    val picture: String? = null,
)

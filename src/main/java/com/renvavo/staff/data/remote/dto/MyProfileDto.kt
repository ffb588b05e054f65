/*
 * Profile record mapped to and from JSON by its generated Moshi adapter; only user_id and name are
 * required, and every other field defaults to null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MyProfileDto(
    val user_id: String,
    val name: String,
    val email: String? = null,
    val phone: String? = null,
    val employee_id: String? = null,
    val designation: String? = null,
    val department: String? = null,
    val date_of_joining: String? = null,
    val role: String? = null,
    val picture: String? = null,
    val business_name: String? = null,
)

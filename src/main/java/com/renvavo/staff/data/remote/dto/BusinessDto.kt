/*
 * Business record from JSON; name defaults to empty, logo to null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BusinessDto(
    val business_id: String,
    val name: String = "",
    val logo: String? = null,
)

/*
 * Remark with a required id and text and an optional by and at.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemarkDto(
    val id: String,
    val text: String,
    val by: String? = null,
    val at: String? = null
)

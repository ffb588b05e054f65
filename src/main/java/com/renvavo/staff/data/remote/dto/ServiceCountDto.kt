/*
 * Holds one service name and its count, read from JSON by Moshi.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServiceCountDto(
    val service: String,
    val count: Int
)

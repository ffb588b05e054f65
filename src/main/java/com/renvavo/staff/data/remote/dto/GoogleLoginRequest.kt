/*
 * Holds an id_token string and a DeviceDto, with a Moshi-generated adapter requested.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GoogleLoginRequest(
    val id_token: String,
    val device: DeviceDto,
)

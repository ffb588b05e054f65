/*
 * Client record from JSON: an id and a name, both required.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClientDto(
    val client_id: String,
    val name: String,
)

package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/** `{ "ok": true }` */
@JsonClass(generateAdapter = true)
data class OkResponse(
    val ok: Boolean = true,
)

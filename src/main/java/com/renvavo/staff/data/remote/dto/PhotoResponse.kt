package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/** `{ "ok": true, "picture": "..." }` */
@JsonClass(generateAdapter = true)
data class PhotoResponse(
    val ok: Boolean = true,
    val picture: String? = null,
)

package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/** A task comment. */
@JsonClass(generateAdapter = true)
data class CommentRequest(val text: String)

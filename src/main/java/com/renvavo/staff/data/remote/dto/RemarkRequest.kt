package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/** A lead remark. */
@JsonClass(generateAdapter = true)
data class RemarkRequest(val text: String)

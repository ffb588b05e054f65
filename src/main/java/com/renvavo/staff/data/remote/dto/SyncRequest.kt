package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

/**
 * Wraps a list of location points under a single "points" key.
 */
@JsonClass(generateAdapter = true)
data class SyncRequest(val points: List<LocationDto>)

/*
 * Four permission groups read from JSON; each group missing from the input takes its default
 * instance.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppPermissionsDto(
    val attendance: FeatureDto = FeatureDto(true),
    val leads: LeadPermsDto = LeadPermsDto(),
    val tasks: TaskPermsDto = TaskPermsDto(),
    val reports: FeatureDto = FeatureDto(),
)

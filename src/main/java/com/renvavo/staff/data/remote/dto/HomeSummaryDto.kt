/*
 * Combines permissions, which default to AppPermissionsDto(), with leads and tasks, which default
 * to null.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomeSummaryDto(
    val permissions: AppPermissionsDto = AppPermissionsDto(),
    val leads: HomeLeadsDto? = null,
    val tasks: HomeTasksDto? = null,
)

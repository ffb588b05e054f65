/*
 * Moshi report model for a from–to range; each section is null when JSON omits it.
 */
package com.renvavo.staff.data.remote.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportDto(
    val from: String,
    val to: String,
    val attendance: AttendanceReportDto? = null,
    val leads: LeadsReportDto? = null,
    val tasks: TasksReportDto? = null,
)

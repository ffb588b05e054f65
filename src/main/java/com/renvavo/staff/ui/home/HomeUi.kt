/*
 * Gathers the user, business, today, config, pending-point, punch-out, tracking and
 * busy/refresh/offline values into one immutable snapshot, changed only by building a new
 * instance.
 */
package com.renvavo.staff.ui.home

import com.renvavo.staff.data.prefs.PendingPunchOut
import com.renvavo.staff.data.remote.dto.BusinessDto
import com.renvavo.staff.data.remote.dto.ConfigDto
import com.renvavo.staff.data.remote.dto.TodayDto
import com.renvavo.staff.data.remote.dto.UserDto

/**
 * Every field has a default, so HomeUi() is an empty state; now reads the clock only at
 * construction, so copy() keeps the old time unless now is passed.
 */
data class HomeUi(
    val user: UserDto? = null,
    val business: BusinessDto? = null,
    val today: TodayDto? = null,
    val config: ConfigDto = ConfigDto(),
    val pendingPoints: Int = 0,
    val pendingPunchOut: PendingPunchOut? = null,
    val lastPointAt: Long? = null,
    val trackingAttendanceId: String? = null,
    val serviceRunning: Boolean = false,
    val busy: Busy? = null,
    val refreshing: Boolean = false,
    val offline: Boolean = false,
    val now: Long = System.currentTimeMillis(),
)

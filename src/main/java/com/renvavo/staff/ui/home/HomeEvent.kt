package com.renvavo.staff.ui.home

import com.renvavo.staff.data.remote.dto.PunchSummaryDto
import com.renvavo.staff.data.remote.dto.TodayDto

/**
 * One-off events the Home screen reacts to.
 */
sealed interface HomeEvent {
    /** A text message to show; [success] marks a positive outcome. */
    data class Message(val text: String, val success: Boolean = false) : HomeEvent

    /** GPS is off — ask the user to enable it. */
    data object GpsOff : HomeEvent

    /** A punch finished — carry the resolved summary + today readback. */
    data class Completed(val summary: PunchSummaryDto?, val today: TodayDto) : HomeEvent
}

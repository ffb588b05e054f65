/*
 * Routes each HomeEvent from a flow into one of three caller-owned MutableState holders, so
 * anything reading those states sees the latest event.
 */
package com.renvavo.staff.ui.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies each [HomeEvent] to the matching state held by [HomeScreen].
 */
internal class HomeEventCollector(
    private val message: MutableState<HomeEvent.Message?>,
    private val showGpsOff: MutableState<Boolean>,
    private val completed: MutableState<HomeEvent.Completed?>,
) : FlowCollector<HomeEvent> {
    override suspend fun emit(value: HomeEvent) {
        // Each assignment overwrites the held value, so an unread message or completion is
        // replaced by the next one.
        when (value) {
            is HomeEvent.Message -> message.value = value
            // This collector never sets the flag back to false; the state's owner has to clear it.
            HomeEvent.GpsOff -> showGpsOff.value = true
            is HomeEvent.Completed -> completed.value = value
        }
    }
}

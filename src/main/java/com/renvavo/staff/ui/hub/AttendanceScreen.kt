/*
 * Shows a tab bar and, below it, the sub-screen for the selected tab. The selected index is kept
 * in saveable state, so it survives recomposition and configuration changes. Tapping a tab writes
 * that index, which moves the indicator and swaps the content box in the same recomposition.
 */
package com.renvavo.staff.ui.hub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.renvavo.staff.ui.history.HistoryScreen
import com.renvavo.staff.ui.home.HomeScreen
import com.renvavo.staff.ui.route.MyRouteScreen
import com.renvavo.staff.ui.theme.DX

/**
 * Tab titles in display order. A title's list index is the value stored in section and matched in
 * the when below, so reordering this list changes which screen each title opens.
 */
private val SECTIONS = listOf("Today", "History", "My Route")

/** Journal root: three tabs on a dark-navy bar (white selected underline) +
 *  the matching sub-view below. */
@Composable
fun AttendanceScreen() {
    // Starts at 0 (Today), and rememberSaveable restores the last chosen tab after a configuration
    // change.
    var section by rememberSaveable { mutableIntStateOf(0) }
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        // An empty divider drops the default line under the bar, and tabIndicatorOffset(section)
        // moves the underline to the selected tab.
        SecondaryTabRow(
            selectedTabIndex = section,
            modifier = Modifier.fillMaxWidth(),
            containerColor = DX.navy,
            contentColor = Color.White,
            divider = {},
            indicator = {
                TabRowDefaults.SecondaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(section),
                    color = Color.White,
                )
            },
        ) {
            SECTIONS.forEachIndexed { i, title ->
                Tab(
                    selected = section == i,
                    onClick = { section = i },
                    text = { Text(title) },
                    selectedContentColor = Color.White,
                    unselectedContentColor = Color(0xFF94A3B8),
                )
            }
        }
        // weight(1f) gives the content box all the height left below the tab bar.
        Box(
            modifier = Modifier
                .weight(1f)
                .background(DX.bg),
            contentAlignment = Alignment.TopStart,
        ) {
            // Any index other than 0 or 1 falls through to MyRouteScreen, so index 2 opens My
            // Route.
            when (section) {
                0 -> HomeScreen()
                1 -> HistoryScreen()
                else -> MyRouteScreen()
            }
        }
    }
}

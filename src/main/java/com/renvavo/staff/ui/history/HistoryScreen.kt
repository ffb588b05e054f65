/*
 * Shows attendance history for a chosen date range: a chip row picks Today, Week, Month or a
 * custom range, the range is sent to the app repository as two ISO date strings, and the result is
 * drawn as summary stats above one card per day. HistoryScreen keeps all of its state in
 * remembered Compose state, and a LaunchedEffect keyed on the computed range fetches again
 * whenever that range changes. DateRangeDialog returns a custom range through a callback. DayCard
 * works out a status label and colour from each day's fields.
 */
package com.renvavo.staff.ui.history

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavo.staff.StaffApp
import com.renvavo.staff.core.Fmt
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.dto.HistoryDayDto
import com.renvavo.staff.data.remote.dto.HistoryResponse
import com.renvavo.staff.ui.RenvavoLoading
import com.renvavo.staff.ui.theme.DX
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen() {
    val ctx = LocalContext.current
    // The repository comes from the application object, so the cast fails at runtime if the
    // application class is not StaffApp.
    val repo = (ctx.applicationContext as StaffApp).container.repository

    // Week is the period shown when the screen opens.
    var period by remember { mutableStateOf(Period.Week) }
    var customRange by remember { mutableStateOf<Pair<LocalDate, LocalDate>?>(null) }
    var showPicker by remember { mutableStateOf(false) }

    var data by remember { mutableStateOf<HistoryResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

    // Today is read again on every recomposition, so the range follows the date shown by
    // Fmt.todayIst rather than a value fixed at first composition.
    val today = Fmt.todayIst()
    val range = when (period) {
        Period.Today -> today to today
        // Moving to Monday stays within the same ISO week, so Thursday the 11th gives Monday the
        // 8th to the 11th, and on a Monday the range is a single day.
        Period.Week -> today.with(DayOfWeek.MONDAY) to today
        Period.Month -> today.withDayOfMonth(1) to today
        // "Custom" only becomes the active period once a range has been picked.
        Period.Custom -> customRange ?: (today.minusDays(29) to today)
    }

    // Pair compares by value, so a recomposition that rebuilds the same two dates does not fetch
    // again; a different range cancels the running fetch and starts a new one.
    LaunchedEffect(range) {
        // Old data is not cleared here, so the previous list stays visible while the new range
        // loads.
        loading = true; error = null
        // LocalDate.toString gives yyyy-MM-dd, which is the form both dates are sent in.
        when (val r = repo.history(range.first.toString(), range.second.toString())) {
            is ApiResult.Ok -> data = r.value
            is ApiResult.Failed -> error = r.message
            ApiResult.Offline -> error = "You're offline. Connect to the internet to see your attendance history."
        }
        // Reached after any of the three results, so the loading flag ends false whether the call
        // worked or not.
        loading = false
    }

    val d = data // smart-cast to non-null for delegate getters
    val err = error
    Column(Modifier.fillMaxSize().background(DX.bg)) {
        Column(Modifier.fillMaxWidth().background(Color.White).padding(top = 18.dp, bottom = 10.dp)) {
            Text("Attendance History", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(horizontal = 16.dp))
            Text(
                "${Fmt.dayMonth(range.first.toString())} – ${Fmt.dayMonth(range.second.toString())}",
                color = DX.muted, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp),
            )
            LazyRow(
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips follow the declaration order of Period, and the Custom chip only shows as
                // selected after a range has been applied.
                items(Period.entries) { p ->
                    // Tapping "Custom" opens the range picker instead of switching directly.
                    FilterChip(
                        selected = period == p,
                        onClick = { if (p == Period.Custom) showPicker = true else period = p },
                        label = { Text(if (p == Period.Custom) "Custom" else p.label) },
                    )
                }
            }
        }

        d?.summary?.let { s ->
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top,
            ) {
                Stat("Present", "${s.present}", DX.green, Modifier.weight(1f))
                Stat("Late", "${s.late}", DX.amber, Modifier.weight(1f))
                Stat("Leave", "${s.leave}", DX.violet, Modifier.weight(1f))
                // Hours gets a larger weight, and the spaces are stripped so the formatted value
                // fits on its single line.
                Stat("Hours", Fmt.hours(s.total_hours).replace(" ", ""), DX.indigo, Modifier.weight(1.3f))
            }
        }

        when {
            // Branch order matters: the spinner only shows before any data exists, an error takes
            // priority over data, and an empty day list gets its own message.
            loading && d == null -> RenvavoLoading()
            err != null -> Text(err, color = DX.muted, modifier = Modifier.padding(24.dp))
            d == null || d.days.isEmpty() -> Text("No attendance in this period.", color = DX.muted, modifier = Modifier.padding(24.dp))
            else -> LazyColumn(
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Dates are used as item keys, so each date must appear only once in the list,
                // because Compose rejects duplicate keys in a lazy list.
                items(d.days, key = { it.date }) { day -> DayCard(day) }
            }
        }
    }

    if (showPicker) {
        // customRange is set before period, so when the range is worked out again it already holds
        // the picked dates rather than the 30-day fallback.
        DateRangeDialog(onDismiss = { showPicker = false }) { a, b ->
            customRange = a to b
            period = Period.Custom
        }
    }
}

/** The Material 3 calendar range picker; [onPick] gets the chosen range earliest-first. */
@Composable
internal fun DateRangeDialog(onDismiss: () -> Unit, onPick: (LocalDate, LocalDate) -> Unit) {
        // Material 3 calendar range picker.
        val rangeState = rememberDateRangePickerState(initialDisplayMode = DisplayMode.Picker)
        DatePickerDialog(
            onDismissRequest = onDismiss,
            // Without a start date the current range is kept; a missing end date means a single day.
            confirmButton = { TextButton(onClick = {
                val startMs = rangeState.selectedStartDateMillis
                val endMs = rangeState.selectedEndDateMillis ?: startMs
                if (startMs != null && endMs != null) {
                    // The picker reports each selected day as UTC midnight in milliseconds, so
                    // converting in UTC gives back the same calendar day that was tapped.
                    val a = Instant.ofEpochMilli(startMs).atZone(ZoneOffset.UTC).toLocalDate()
                    val b = Instant.ofEpochMilli(endMs).atZone(ZoneOffset.UTC).toLocalDate()
                    // Swapping keeps onPick earliest-first even if the state holds the dates the
                    // other way round.
                    if (a <= b) onPick(a, b) else onPick(b, a)
                }
                onDismiss()
            }) { Text("Apply") } },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        ) {
            // The weight lets the calendar take only the remaining height of the dialog column,
            // which leaves room for the Apply and Cancel buttons.
            DateRangePicker(
                state = rangeState,
                modifier = Modifier.weight(1f),
                title = { Text("Select dates", modifier = Modifier.padding(start = 24.dp, end = 12.dp, top = 16.dp)) },
            )
        }
}

/**
 * Draws one summary tile: a small muted label above a bold coloured value kept to a single line,
 * with width set by the caller's modifier.
 */
@Composable
private fun Stat(label: String, value: String, color: Color, modifier: Modifier) {
    Surface(modifier = modifier, shape = RoundedCornerShape(14.dp), color = Color.White) {
        Column(Modifier.padding(horizontal = 10.dp, vertical = 10.dp)) {
            Text(label, color = DX.muted, fontSize = 12.sp)
            Text(value, color = color, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }
}

@Composable
private fun DayCard(day: HistoryDayDto) {
    // The first match wins: leave comes before punches, and a punch-in with no punch-out shows
    // Working before the status field is checked; anything unmatched counts as Present.
    val status: Pair<String, Color> = when {
        day.kind == "leave" -> (day.leave_type ?: "Leave") to DX.violet
        day.punch_out_time == null && day.punch_in_time != null -> "Working" to DX.green
        day.status == "half_day" -> "Half Day" to DX.amber
        day.status == "absent" -> "Absent" to DX.red
        else -> "Present" to DX.green
    }
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = Color.White, shadowElevation = 1.dp) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.width(62.dp)) {
                Text(Fmt.dayMonth(day.date), color = DX.ink, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                Text(
                    runCatching { LocalDate.parse(day.date).dayOfWeek.name.take(3).lowercase(Locale.ROOT)
                        .replaceFirstChar { it.uppercase() } }.getOrDefault(""),
                    color = DX.muted, fontSize = 12.sp,
                )
            }
            Column(Modifier.weight(1f)) {
                if (day.kind == "leave") {
                    Text("On leave", color = DX.muted, fontSize = 14.sp)
                } else {
                    Text(
                        "${Fmt.time(day.punch_in_time)} - ${day.punch_out_time?.let { Fmt.time(it) } ?: "…"}",
                        color = DX.ink, fontWeight = FontWeight.Medium, fontSize = 15.sp,
                    )
                    Text(
                        Fmt.hours(day.working_hours) + if (day.is_late) "  ·  Late" else "",
                        color = DX.muted, fontSize = 13.sp,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // A corner size of 50 percent makes a pill shape, filled with the status colour at low
            // opacity behind text in the full colour.
            Surface(shape = RoundedCornerShape(50), color = status.second.copy(alpha = 0.12f)) {
                Text(status.first, color = status.second, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp))
            }
        }
    }
}

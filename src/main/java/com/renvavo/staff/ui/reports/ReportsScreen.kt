package com.renvavo.staff.ui.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import com.renvavo.staff.data.remote.dto.ReportDto
import com.renvavo.staff.ui.RenvavoLoading
import com.renvavo.staff.ui.history.DateRangeDialog
import com.renvavo.staff.ui.theme.DX
import java.time.DayOfWeek
import java.time.LocalDate

/** Date-range presets. */
private enum class Period(val label: String) {
    /**
     * Private to this file, so no other file can name these presets.
     */
    Week("This Week"),
    Month("This Month"),
    LastMonth("Last Month"),
    Custom("Custom"),
}

/** My report: attendance, leads and tasks figures for a date range. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportsScreen() {
    val repo = (LocalContext.current.applicationContext as StaffApp).container.repository

    var period by remember { mutableStateOf(Period.Week) }
    var customRange by remember { mutableStateOf<Pair<LocalDate, LocalDate>?>(null) }
    var showPicker by remember { mutableStateOf(false) }

    var data by remember { mutableStateOf<ReportDto?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

    // Ranges are computed on the IST calendar, as in HistoryScreen.
    val today = Fmt.todayIst()
    val range = when (period) {
        Period.Week -> today.with(DayOfWeek.MONDAY) to today
        Period.Month -> today.withDayOfMonth(1) to today
        Period.LastMonth -> today.minusMonths(1).withDayOfMonth(1) to today.withDayOfMonth(1).minusDays(1)
        Period.Custom -> customRange ?: (today.minusDays(29) to today)
    }

    // A REPORTS_ACCESS_DENIED answer turns the Reports tab off in the repository itself.
    LaunchedEffect(range) {
        loading = true; error = null
        when (val r = repo.report(range.first.toString(), range.second.toString())) {
            is ApiResult.Ok -> data = r.value
            is ApiResult.Failed -> error = r.message
            ApiResult.Offline -> error = "You're offline. Connect to the internet to see your report."
        }
        loading = false
    }

    val d = data
    val err = error
    Column(Modifier.fillMaxSize().background(DX.bg)) {
        Column(Modifier.fillMaxWidth().background(Color.White).padding(top = 18.dp, bottom = 10.dp)) {
            Text("My Report", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(horizontal = 16.dp))
            Text(
                "${Fmt.dayMonth(range.first.toString())} – ${Fmt.dayMonth(range.second.toString())}",
                color = DX.muted, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp),
            )
            LazyRow(
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(Period.entries) { p ->
                    FilterChip(
                        selected = period == p,
                        onClick = { if (p == Period.Custom) showPicker = true else period = p },
                        label = { Text(p.label) },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = DX.indigo, selectedLabelColor = Color.White),
                    )
                }
            }
        }

        when {
            loading && d == null -> RenvavoLoading()
            err != null -> Text(err, color = DX.muted, modifier = Modifier.padding(24.dp))
            d == null -> Unit
            d.attendance == null && d.leads == null && d.tasks == null ->
                Text("Nothing to report for this period.", color = DX.muted, modifier = Modifier.padding(24.dp))
            else -> Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                d.attendance?.let { a ->
                    Section("Attendance") {
                        Figures(
                            "Present" to "${a.present}", "Half day" to "${a.half_day}", "Late" to "${a.late}",
                            "Leave" to "${a.leave}", "Total hours" to Fmt.hours(a.total_hours),
                        )
                        a.days.forEach { day ->
                            val status = when {
                                day.kind == "leave" -> "Leave"
                                day.status == "half_day" -> "Half Day"
                                day.status == "absent" -> "Absent"
                                else -> "Present"
                            }
                            Line(Fmt.dayMonth(day.date), status + (if (day.late) " · Late" else "") + " · " + Fmt.hours(day.hours))
                        }
                    }
                }
                d.leads?.let { l ->
                    Section("Leads") {
                        Figures(
                            "Assigned" to "${l.assigned}", "New in period" to "${l.new_in_period}", "Won" to "${l.won}",
                            "Follow-ups done" to "${l.follow_ups_done}", "Overdue follow-ups" to "${l.overdue_follow_ups}",
                            "Remarks" to "${l.remarks_added}", "Stage changes" to "${l.stage_changes}",
                        )
                        l.by_stage.forEach { Line(it.stage, "${it.count}") }
                    }
                }
                d.tasks?.let { t ->
                    Section("Tasks") {
                        Figures(
                            "Due" to "${t.due_in_period}", "Completed" to "${t.completed}",
                            "On time" to "${t.completed_on_time}" + (t.on_time_rate?.let { " ($it%)" } ?: ""),
                            "Overdue" to "${t.overdue_now}", "In review" to "${t.in_review}", "Open" to "${t.open_now}",
                        )
                        t.by_service.forEach { Line(it.service, "${it.count}") }
                    }
                }
            }
        }
    }

    // The same range picker as HistoryScreen.
    if (showPicker) {
        DateRangeDialog(onDismiss = { showPicker = false }) { a, b ->
            customRange = a to b
            period = Period.Custom
        }
    }
}

@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = Color.White, shadowElevation = 1.dp) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = DX.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            content()
        }
    }
}

/** Label/value figures, three to a row. */
@Composable
private fun Figures(vararg figures: Pair<String, String>) {
    figures.toList().chunked(3).forEach { row ->
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            row.forEach { (label, value) ->
                Column(Modifier.weight(1f).padding(end = 4.dp)) {
                    Text(value, color = DX.indigo, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text(label, color = DX.muted, fontSize = 12.sp)
                }
            }
            repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}

@Composable
private fun Line(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = DX.ink, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = DX.muted, fontSize = 13.sp)
    }
}

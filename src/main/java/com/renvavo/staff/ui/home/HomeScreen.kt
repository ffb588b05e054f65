/*
 * Renders the day's attendance from HomeViewModel's ui state: a status card, the punch buttons, a
 * result banner, tracking figures and two dialogs. One-off view model events reach this screen
 * through HomeEventCollector, which writes them into locally remembered state. A punch first
 * checks whether any location permission is granted. If none is, the requested punch is remembered
 * in asking and the permission dialog is launched. Its callback then runs that punch whatever the
 * answer. The view model refreshes on every resume.
 */
package com.renvavo.staff.ui.home

import android.Manifest
import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.core.Fmt
import com.renvavo.staff.ui.theme.DX

/** Today: attendance state, punch times and tracking, with the Punch In / Punch Out actions. */
@Composable
fun HomeScreen() {
    val ctx = LocalContext.current
    val vm: HomeViewModel = viewModel()
    val ui by vm.ui.collectAsStateWithLifecycle()
    // HomeEventCollector writes these three holders; the UI below reads them and clears them when
    // dismissed.
    val message = remember { mutableStateOf<HomeEvent.Message?>(null) }
    val showGpsOff = remember { mutableStateOf(false) }
    val completed = remember { mutableStateOf<HomeEvent.Completed?>(null) }
    // The punch waiting on the permission answer.
    var asking by remember { mutableStateOf<Busy?>(null) }

    // Keyed on vm, so events are collected once per view model and collection stops when the
    // screen leaves composition.
    LaunchedEffect(vm) { vm.events.collect(HomeEventCollector(message, showGpsOff, completed)) }
    // Triggers refresh on every resume, the first display included.
    LifecycleResumeEffect(Unit) { vm.refresh(); OnPauseOrDisposeResult(this) }

    // Refused or granted, the punch goes on: HomeViewModel punches without a location when allowed.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // asking is null when no punch is waiting, so a result with nothing pending does nothing.
        when (asking) { Busy.PunchIn -> vm.punchIn(); Busy.PunchOut -> vm.punchOut(); null -> Unit }
        asking = null
    }
    // Clears any earlier banner first. If fine or coarse location is already granted, the punch
    // goes straight to the view model. Otherwise both permissions are requested together.
    fun punch(action: Busy) {
        message.value = null
        if (DeviceInfo.hasAnyLocation(ctx)) {
            if (action == Busy.PunchIn) vm.punchIn() else vm.punchOut()
        } else {
            asking = action
            permission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }

    val today = ui.today
    val att = today?.attendance
    // Used only for the live Hours figure while the state is WORKING.
    val since = Fmt.parse(att?.punch_in_time)?.toEpochMilli()
    // Maps the state string to a label and colour. ON_LEAVE shows the leave type when there is
    // one. Any other or missing state, including no data yet, shows Not punched in.
    val (stateLabel, stateColor) = when (today?.state) {
        "WORKING" -> "Working" to DX.green
        "PUNCHED_OUT" -> "Punched out" to DX.indigo
        "ON_LEAVE" -> (today.leave?.leave_type ?: "On leave") to DX.violet
        else -> "Not punched in" to DX.amber
    }
    // While WORKING, hours are computed live as ui.now minus the punch-in millis, so they advance
    // as now changes. For example, a punch-in at 09:00 and now at 11:30 passes 9,000,000 ms to
    // Fmt.duration. A working state with no punch-in time shows a dash. Any other state shows the
    // stored working_hours.
    val workingTime = if (today?.state == "WORKING") since?.let { Fmt.duration(ui.now - it) } ?: "—"
        else Fmt.hours(att?.working_hours)

    Column(Modifier.fillMaxSize().background(DX.bg).verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth().background(Color.White).padding(start = 16.dp, top = 18.dp, end = 4.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Today", style = MaterialTheme.typography.titleLarge)
                Text(Fmt.fullDate(ui.now), color = DX.muted, fontSize = 13.sp)
            }
            // Disabled while a refresh is in progress, so taps do not stack refresh requests.
            IconButton(onClick = { vm.refresh() }, enabled = !ui.refreshing) {
                Icon(Icons.Outlined.Refresh, contentDescription = "Refresh", tint = DX.muted)
            }
        }

        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (ui.offline) {
                Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = DX.amberSoft) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.CloudOff, null, tint = DX.amber)
                        Spacer(Modifier.width(8.dp))
                        Text(DeviceInfo.offlineMessage(ctx), color = DX.ink, fontSize = 13.sp)
                    }
                }
            }

            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = Color.White, shadowElevation = 1.dp) {
                Column(Modifier.padding(16.dp)) {
                    Surface(shape = RoundedCornerShape(50), color = stateColor.copy(alpha = 0.12f)) {
                        Text(stateLabel, color = stateColor, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp))
                    }
                    Spacer(Modifier.height(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Info("Punch In", Fmt.time(att?.punch_in_time), Modifier.weight(1f))
                        // Shows a dash until the attendance has a punch-out time.
                        Info("Punch Out", att?.punch_out_time?.let { Fmt.time(it) } ?: "—", Modifier.weight(1f))
                        Info("Hours", workingTime, Modifier.weight(1f))
                    }
                    // Appears only while the view model holds a punch-out that was saved offline
                    // and not yet synced.
                    ui.pendingPunchOut?.let { p ->
                        Spacer(Modifier.height(10.dp))
                        Text("Punch Out at ${Fmt.time(p.punched_out_at)} saved offline — it will sync when you're back online.",
                            color = DX.amber, fontSize = 13.sp)
                    }
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both buttons are disabled while either punch is busy, so only one punch runs at
                // a time. Only the busy button changes its label.
                Button(onClick = { punch(Busy.PunchIn) }, enabled = ui.busy == null, modifier = Modifier.weight(1f).height(52.dp),
                    shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = DX.green)) {
                    Text(if (ui.busy == Busy.PunchIn) "Punching in…" else "Punch In", fontWeight = FontWeight.SemiBold)
                }
                Button(onClick = { punch(Busy.PunchOut) }, enabled = ui.busy == null, modifier = Modifier.weight(1f).height(52.dp),
                    shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = DX.red)) {
                    Text(if (ui.busy == Busy.PunchOut) "Punching out…" else "Punch Out", fontWeight = FontWeight.SemiBold)
                }
            }

            // The banner stays until it is dismissed or the next punch clears it; success picks
            // green and a check icon, failure red and an error icon.
            message.value?.let { m ->
                val color = if (m.success) DX.green else DX.red
                Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = color.copy(alpha = 0.10f)) {
                    Row(Modifier.padding(start = 12.dp, top = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(if (m.success) Icons.Outlined.CheckCircle else Icons.Outlined.ErrorOutline, null, tint = color)
                        Spacer(Modifier.width(8.dp))
                        Text(m.text, color = DX.ink, fontSize = 14.sp, modifier = Modifier.weight(1f).padding(vertical = 8.dp))
                        IconButton(onClick = { message.value = null }) { Icon(Icons.Outlined.Close, "Dismiss", tint = DX.muted) }
                    }
                }
            }

            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = Color.White, shadowElevation = 1.dp) {
                Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tracking reads On or Off from ui.serviceRunning and is drawn green only when
                    // the service is running.
                    Info("Tracking", if (ui.serviceRunning) "On" else "Off", Modifier.weight(1f),
                        if (ui.serviceRunning) DX.green else DX.muted)
                    Info("Pending points", ui.pendingPoints.toString(), Modifier.weight(1f))
                    Info("Last point", ui.lastPointAt?.let { Fmt.time(it) } ?: "—", Modifier.weight(1f))
                }
            }
        }
    }

    // Open settings closes the dialog and opens the system location settings. Cancel or dismissing
    // only closes it.
    if (showGpsOff.value) {
        AlertDialog(onDismissRequest = { showGpsOff.value = false },
            confirmButton = { TextButton(onClick = {
                showGpsOff.value = false
                ctx.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }) { Text("Open settings") } },
            dismissButton = { TextButton(onClick = { showGpsOff.value = false }) { Text("Cancel") } },
            title = { Text("Turn on location") },
            text = { Text("GPS is off. Turn on location so your punches and route can be recorded.") })
    }

    // For each figure the punch-out summary wins, and the attendance in the returned today is the
    // fallback. Missing points show as 0.
    completed.value?.let { c ->
        val s = c.summary
        val a = c.today.attendance
        AlertDialog(onDismissRequest = { completed.value = null },
            confirmButton = { TextButton(onClick = { completed.value = null }) { Text("OK") } },
            title = { Text("Punch Out Successful") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    val loc = s?.location_summary ?: a?.location_summary
                    Text("Punch In: ${Fmt.time(s?.punch_in_time ?: a?.punch_in_time)}")
                    Text("Punch Out: ${Fmt.time(s?.punch_out_time ?: a?.punch_out_time)}")
                    Text("Working hours: ${Fmt.hours(s?.working_hours ?: a?.working_hours)}")
                    Text("Points: ${loc?.points ?: 0}  ·  Distance: ${Fmt.distance(loc?.distance_m)}")
                }
            })
    }
}

/**
 * One labelled figure; each text is limited to one line, so the figures in a row stay the same
 * height.
 */
@Composable
private fun Info(label: String, value: String, modifier: Modifier, color: Color = DX.ink) {
    Column(modifier) {
        Text(label, color = DX.muted, fontSize = 12.sp, maxLines = 1)
        Text(value, color = color, fontWeight = FontWeight.SemiBold, fontSize = 15.sp, maxLines = 1)
    }
}

/*
 * Renders the staff home hub: a navy header with the business mark, an overflow menu and a
 * greeting, then a Today stat bar, then feature cards laid out two per row. HubScreen reads two
 * flows, the view model's ui state and the repository's access flags, and also keeps its own home
 * summary fetched through repo.home(). Each time the screen resumes it calls vm.refresh() and
 * bumps tick, which restarts the summary fetch. The access flags decide which stats and cards
 * appear, and tapping a card passes its Feature to onOpen. Logging out always goes through a
 * confirmation dialog first.
 */
package com.renvavo.staff.ui.hub

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Assessment
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.PeopleAlt
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvavo.staff.StaffApp
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.core.Fmt
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.dto.HomeSummaryDto
import com.renvavo.staff.ui.home.HomeViewModel
import com.renvavo.staff.ui.profile.Avatar
import com.renvavo.staff.ui.theme.DX
import java.time.Instant

/** The home hub in the brand's indigo/navy tone.
 *  Compact navy header (business mark + menu, greeting and avatar), then the Today
 *  bar with readable values, then the feature cards two per row. Only features
 *  the admin enabled for this staff appear; each card opens a dedicated screen. */
@Composable
fun HubScreen(onOpen: (Feature) -> Unit, onProfile: () -> Unit = {}, vm: HomeViewModel = viewModel()) {
    val context = LocalContext.current
    // The repository comes from the application's container rather than from the view model, so
    // the home summary and access flags are read here directly.
    val repo = (context.applicationContext as StaffApp).container.repository
    val ui by vm.ui.collectAsStateWithLifecycle()
    val access by repo.access.collectAsStateWithLifecycle()
    // This is null until the first ApiResult.Ok arrives. While it is null, the stats show "–" and
    // the cards use generic subtitles. It is held with remember only, so a recreated composition
    // starts from null and waits for the next fetch.
    var summary by remember { mutableStateOf<HomeSummaryDto?>(null) }
    // This is set only on Offline and cleared only on Ok. A Failed result changes neither this
    // flag nor summary, so the last summary and banner state stay on screen.
    var unreachable by remember { mutableStateOf(false) }
    // This counter is used only as the LaunchedEffect key below. Each increment cancels any fetch
    // still running and starts a new one.
    var tick by remember { mutableIntStateOf(0) }
    var confirmLogout by remember { mutableStateOf(false) }

    // The Unit key means this runs on every ON_RESUME, so returning to the hub refreshes both the
    // view model and the summary. The onPauseOrDispose block is required by the API and does
    // nothing here.
    LifecycleResumeEffect(Unit) { vm.refresh(); tick++; onPauseOrDispose { } }
    LaunchedEffect(tick) {
        when (val r = repo.home()) {
            is ApiResult.Ok -> { summary = r.value; unreachable = false }
            ApiResult.Offline -> unreachable = true
            is ApiResult.Failed -> Unit
        }
    }

    val today = ui.today
    // This is the punch-in time in epoch millis. It is null when there is no attendance record or
    // when Fmt.parse returns null.
    val since = Fmt.parse(today?.attendance?.punch_in_time)?.toEpochMilli()
    // The order of the branches matters. A punch-out queued offline wins over the server's state,
    // so a day the server still reports as WORKING reads "Punch Out saved offline" after the user
    // has punched out without a connection.
    val attendanceLine = when {
        ui.pendingPunchOut != null -> "Punch Out saved offline"
        // The elapsed time is ui.now minus the punch-in millis, for example 9 900 000 − 0 gives
        // 2h45m of millis for Fmt.duration. If since is null, the line ends after "Working · ".
        today?.state == "WORKING" -> "Working · " + (since?.let { Fmt.duration(ui.now - it) } ?: "")
        today?.state == "PUNCHED_OUT" -> "Punched out · " + Fmt.hours(today.attendance?.working_hours)
        today?.state == "ON_LEAVE" -> today.leave?.leave_type ?: "On leave"
        else -> "Not punched in yet"
    }
    // A null or unrecognised state falls through to amber. The same colour is shared by the Today
    // stat and the Attendance card's state.
    val attendanceColor = when (today?.state) {
        "WORKING" -> DX.green; "ON_LEAVE" -> DX.violet; "PUNCHED_OUT" -> DX.indigo; else -> DX.amber
    }
    // A missing or blank business name shows the fixed label instead. The initials badge below
    // reads the raw name, so in that case it shows its own fallback.
    val businessName = ui.business?.name?.takeIf { it.isNotBlank() } ?: "Acme Staff Suite"

    Column(Modifier.fillMaxSize().background(DX.bg).verticalScroll(rememberScrollState())) {
        // Compact, logo-style header card within indigo/navy.
        Box(
            Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(DX.navy, DX.navy2)))
                .padding(start = 20.dp, top = 18.dp, end = 8.dp, bottom = 24.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Business mark
                    Surface(Modifier.size(36.dp), shape = RoundedCornerShape(10.dp), color = DX.indigo) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(initials(ui.business?.name), color = Color.White,
                                fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(businessName, color = Color.White, fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    Box {
                        // This menu state is remembered inside the header Box, so it is separate
                        // from the confirmLogout state owned by HubScreen.
                        var menu by remember { mutableStateOf(false) }
                        IconButton(onClick = { menu = true }) {
                            Icon(Icons.Filled.MoreVert, null)
                        }
                        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                            // This item is disabled and only displays the user's email. It shows
                            // an empty string when there is no user.
                            DropdownMenuItem(
                                text = { Text(ui.user?.email ?: "", color = DX.muted, fontSize = 13.sp) },
                                onClick = {},
                                enabled = false,
                            )
                            DropdownMenuItem(text = { Text("Profile") },
                                onClick = { menu = false; onProfile() },
                                leadingIcon = { Icon(Icons.Outlined.Person, null) })
                            // This item does not log out directly. It closes the menu and raises
                            // confirmLogout, which shows the dialog at the end of HubScreen.
                            DropdownMenuItem(text = { Text("Log out") },
                                onClick = { menu = false; confirmLogout = true },
                                leadingIcon = { Icon(Icons.AutoMirrored.Outlined.Logout, null) })
                        }
                    }
                }
                Spacer(Modifier.height(18.dp))
                // Greeting + avatar
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(greeting(ui.now) + ",", color = Color(0xFFCBD5E1), fontSize = 15.sp)
                        Text(ui.user?.name ?: "", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(Fmt.fullDate(ui.now), color = Color(0xFF94A3B8), fontSize = 13.sp,
                            modifier = Modifier.padding(top = 4.dp))
                    }
                    // Tapping the avatar runs the same onProfile callback as the Profile menu
                    // item.
                    Avatar(ui.user?.picture, ui.user?.name, 56.dp,
                        Modifier.padding(end = 12.dp).clickable(onClick = onProfile))
                }
            }
        }

        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The banner appears only after the last home() call returned Offline. It clears on
            // the next successful fetch.
            if (unreachable) {
                Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = DX.amberSoft) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.CloudOff, null, tint = DX.amber)
                        Spacer(Modifier.width(8.dp))
                        Text(DeviceInfo.offlineMessage(context), color = DX.ink, fontSize = 13.sp)
                    }
                }
            }

            // Today bar — values large enough to read at a glance.
            Surface(
                Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                color = Color.White, shadowElevation = 1.dp,
            ) {
                Row(Modifier.padding(vertical = 12.dp), verticalAlignment = Alignment.Top) {
                    // These are short labels sized for the stat bar. The longer attendanceLine
                    // text is used on the Attendance card instead.
                    val stateLabel = when (today?.state) {
                        "WORKING" -> "Working"; "ON_LEAVE" -> "Leave"; "PUNCHED_OUT" -> "Done"; else -> "Not in"
                    }
                    TodayStat("Attendance", stateLabel, attendanceColor, Modifier.weight(1f))
                    // Each stat shown takes weight 1f, so the row splits evenly among one, two or
                    // three stats depending on the access flags.
                    if (access.leads.view) {
                        val l = summary?.leads
                        // The due count is overdue plus today. For example, overdue 2 and today 3
                        // show "5" in red because overdue is greater than 0. Overdue 0 and today 3
                        // show "3" in ink. A null summary shows "–" in ink.
                        val due = l?.let { it.overdue + it.today }
                        TodayStat("Follow-ups due", due?.toString() ?: "–",
                            if ((l?.overdue ?: 0) > 0) DX.red else DX.ink, Modifier.weight(1f))
                    }
                    if (access.tasks.view) {
                        val t = summary?.tasks
                        val due = t?.let { it.overdue + it.today }
                        TodayStat("Tasks due", due?.toString() ?: "–",
                            if ((t?.overdue ?: 0) > 0) DX.red else DX.ink, Modifier.weight(1f))
                    }
                }
            }

            Text("Your workspace", color = DX.muted, fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 4.dp, top = 4.dp))

            // Cards that are on for this staff.
            val tiles = buildList {
                // Attendance is added unconditionally and first, so the list always holds at least
                // one card.
                add(Tile(Feature.Attendance, "Attendance", attendanceLine,
                    Icons.Outlined.Fingerprint, DX.green))
                if (access.leads.view) {
                    val s = summary?.leads
                    // The subtitle picks the first condition that holds: new leads, then overdue,
                    // then today, then the assigned count. For example, new 0, overdue 1 and today
                    // 4 give "1 overdue follow-up". The plural "s" is dropped only when the count
                    // is exactly 1.
                    val sub = when {
                        s == null -> "My assigned leads"
                        s.new > 0 -> "${s.new} new lead${if (s.new == 1) "" else "s"} to open"
                        s.overdue > 0 -> "${s.overdue} overdue follow-up${if (s.overdue == 1) "" else "s"}"
                        s.today > 0 -> "${s.today} follow-up${if (s.today == 1) "" else "s"} today"
                        else -> "${s.assigned} assigned"
                    }
                    // The alert is raised for new leads as well as overdue ones, so new 3 with
                    // overdue 0 still shows the red dot.
                    add(Tile(Feature.Leads, "Leads", sub, Icons.Outlined.PeopleAlt, DX.violet,
                        alert = (s?.overdue ?: 0) > 0 || (s?.new ?: 0) > 0))
                }
                if (access.tasks.view) {
                    val s = summary?.tasks
                    // Tasks use their own priority order: overdue, then due today, then open. When
                    // all three are 0, the card reads "All caught up".
                    val sub = when {
                        s == null -> "My tasks"
                        s.overdue > 0 -> "${s.overdue} overdue"
                        s.today > 0 -> "${s.today} due today"
                        s.open > 0 -> "${s.open} open"
                        else -> "All caught up"
                    }
                    add(Tile(Feature.Tasks, "Tasks", sub, Icons.Outlined.TaskAlt, DX.indigo,
                        alert = (s?.overdue ?: 0) > 0))
                }
                // The Reports card has a fixed subtitle and never raises an alert.
                if (access.reports.view) {
                    add(Tile(Feature.Reports, "Reports", "This month at a glance",
                        Icons.Outlined.Assessment, DX.amber))
                }
            }

            // Two cards per row regardless of count.
            val rows = tiles.chunked(2)
            // chunked(2) splits the cards into rows. For example, four cards become [[Attendance,
            // Leads], [Tasks, Reports]], and three become [[Attendance, Leads], [Tasks]].
            rows.forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top) {
                    row.forEach { tile -> FeatureTile(tile, Modifier.weight(1f)) { onOpen(tile.feature) } }
                    // The spacer takes the empty second slot, so a lone card in the last row stays
                    // half width instead of stretching across the row.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
            // Since Attendance is always present, a size of 1 means no other feature is enabled,
            // so the hint about other features is shown.
            if (tiles.size == 1) {
                Text("More features (Leads, Tasks, Reports) appear here when your administrator turns them on for you.",
                    color = DX.muted, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 4.dp))
            }
        }
    }

    // The dialog warns about location tracking only when today's state is WORKING. Confirming
    // passes an empty callback to vm.logout, so this screen takes no further action itself after
    // logging out.
    if (confirmLogout) {
        AlertDialog(onDismissRequest = { confirmLogout = false },
            confirmButton = { TextButton(onClick = { confirmLogout = false; vm.logout { } }) { Text("Log out") } },
            dismissButton = { TextButton(onClick = { confirmLogout = false }) { Text("Cancel") } },
            title = { Text("Log out?") },
            text = {
                Text(
                    if (today?.state == "WORKING")
                        "You are still punched in. Location tracking stops when you log out; remember to punch out first."
                    else "You will need to log in again to use the app."
                )
            })
    }
}

/**
 * Draws a fixed 140dp card with a 12%-alpha tinted icon badge at the top and the title and
 * subtitle pushed to the bottom. When alert is set, it adds a small red dot and turns the subtitle
 * red. The whole card is clickable through onClick.
 */
@Composable
private fun FeatureTile(t: Tile, modifier: Modifier, onClick: () -> Unit) {
    Surface(
        modifier.height(140.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp), color = Color.White, shadowElevation = 1.dp,
    ) {
        Column(Modifier.padding(16.dp)) {
            Surface(Modifier.size(46.dp), shape = RoundedCornerShape(14.dp),
                color = t.color.copy(alpha = 0.12f)) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(t.icon, null, modifier = Modifier.size(26.dp), tint = t.color)
                }
            }
            // The weighted spacer fills the fixed height, so the titles line up at the bottom of
            // every card whatever the icon size.
            Spacer(Modifier.weight(1f))
            Text(t.title, color = DX.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (t.alert) {
                    Box(Modifier.size(7.dp).background(DX.red, RoundedCornerShape(50)))
                    Spacer(Modifier.width(5.dp))
                }
                Text(t.subtitle, color = if (t.alert) DX.red else DX.muted, fontSize = 12.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * Stacks a bold, single-line value over a muted label, centered in its weighted slot. Only the
 * label ellipsizes, so a very long value is clipped rather than shortened.
 */
@Composable
private fun TodayStat(label: String, value: String, color: Color, modifier: Modifier) {
    Column(modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = color, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Text(label, color = DX.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The hour is taken in the Fmt.IST zone, not the device's zone. Hours 0–11 give morning, 12–16
 * give afternoon, and 17–23 give evening. For example, 16:59 still reads "Good afternoon".
 */
private fun greeting(now: Long): String {
    val h = Instant.ofEpochMilli(now).atZone(Fmt.IST).hour
    return when { h < 12 -> "Good morning"; h < 17 -> "Good afternoon"; else -> "Good evening" }
}

/**
 * The name is split on single spaces, and only words whose first character is a letter are kept.
 * The first two are taken and their first characters upper-cased. For example, "acme 2 staff"
 * gives "AS". A null name, or one with no word starting with a letter, falls back to "DX".
 */
private fun initials(name: String?): String =
    name?.split(" ")?.filter { it.firstOrNull()?.isLetter() == true }?.take(2)
        ?.joinToString("") { it.first().uppercase() }?.takeIf { it.isNotBlank() } ?: "DX"

/**
 * Holds one card's content for FeatureTile. The feature value is what onOpen receives when the
 * card is tapped, and alert defaults to false.
 */
private data class Tile(
    val feature: Feature,
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val color: Color,
    val alert: Boolean = false,
)

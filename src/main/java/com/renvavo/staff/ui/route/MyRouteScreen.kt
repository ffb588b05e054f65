/*
 * Shows the signed-in user's recorded work sessions for one chosen day. Changing the date
 * refetches location history from the repository, and the first returned session is shown as
 * summary cards above either a map or a list of its GPS points. The date comes from the Today and
 * Yesterday chips or from a date-picker dialog that only allows past days and today. RouteMap
 * keeps a single MapView for as long as it stays in the composition, forwards the screen's resume
 * and pause to it, and redraws its overlays from the point list on each update.
 */
package com.renvavo.staff.ui.route

import android.graphics.Paint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.renvavo.staff.StaffApp
import com.renvavo.staff.core.Fmt
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.dto.PointDto
import com.renvavo.staff.data.remote.dto.SessionDto
import com.renvavo.staff.ui.RenvavoLoading
import com.renvavo.staff.ui.theme.DX
import java.time.Instant
import java.time.ZoneOffset
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

@Composable
fun MyRouteScreen() {
    // The application context is cast to StaffApp, so this throws ClassCastException if the app
    // runs under any other Application class.
    val repo = (LocalContext.current.applicationContext as StaffApp).container.repository
    var date by remember { mutableStateOf(Fmt.todayIst()) }
    var showPicker by remember { mutableStateOf(false) }
    // Null means loading, an empty list means no session that day, and a non-empty list means
    // there is something to show.
    var sessions by remember { mutableStateOf<List<SessionDto>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var mapMode by remember { mutableIntStateOf(1) } // 0 list, 1 map
    // This is recomputed on every recomposition, and the chips and the picker limit compare
    // against it.
    val today = Fmt.todayIst()

    // Keyed on date, so each new date cancels any fetch still running and starts another. Both
    // fields are cleared first so the spinner shows and an earlier error does not stay on screen.
    LaunchedEffect(date) {
        sessions = null; error = null
        when (val r = repo.locationHistory(date.toString())) {
            is ApiResult.Ok -> sessions = r.value.sessions
            is ApiResult.Failed -> error = r.message
            ApiResult.Offline -> error = "You're offline. Connect to the internet to see your location history."
        }
    }

    // Only the first session is displayed, and any later sessions in the response are ignored
    // here.
    val session = sessions?.firstOrNull()

    Column(Modifier.fillMaxSize().background(DX.bg)) {
        Column(Modifier.fillMaxWidth().background(Color.White).padding(top = 18.dp, bottom = 10.dp)) {
            Text("My Location History", Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleLarge)
            Text("Only your own work sessions are shown.", Modifier.padding(horizontal = 16.dp), color = DX.muted, fontSize = 13.sp)
            Row(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                val chipColors = FilterChipDefaults.filterChipColors(selectedContainerColor = DX.indigo, selectedLabelColor = Color.White)
                FilterChip(selected = date == today, onClick = { date = today }, label = { Text("Today") }, colors = chipColors)
                FilterChip(selected = date == today.minusDays(1), onClick = { date = today.minusDays(1) }, label = { Text("Yesterday") }, colors = chipColors)
                // This chip is selected for any date other than today or yesterday, and it then
                // shows that date as its label. Tapping it always opens the picker, even when it
                // is already selected.
                FilterChip(selected = date != today && date != today.minusDays(1), onClick = { showPicker = true }, label = { Text(if (date == today || date == today.minusDays(1)) "Pick date" else Fmt.dayMonth(date.toString())) }, colors = chipColors)
            }
            SingleChoiceSegmentedButtonRow(Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
                SegmentedButton(selected = mapMode == 0, onClick = { mapMode = 0 }, shape = SegmentedButtonDefaults.itemShape(0, 2)) { Text("List") }
                SegmentedButton(selected = mapMode == 1, onClick = { mapMode = 1 }, shape = SegmentedButtonDefaults.itemShape(1, 2)) { Text("Map") }
            }
        }

        when {
            // Error is checked before loading because a failed fetch leaves sessions null, which
            // would otherwise show the spinner forever.
            error != null -> Text(error!!, Modifier.padding(24.dp), color = DX.muted)
            sessions == null -> RenvavoLoading()
            // Reached when the response holds an empty session list.
            session == null -> Text("No work session on ${Fmt.dayMonth(date.toString())}.", Modifier.padding(24.dp), color = DX.muted)
            else -> {
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Info("Punch In", Fmt.time(session.attendance.punch_in_time), Modifier.weight(1f))
                    // A null punch-out time is treated as a shift still in progress.
                    Info("Punch Out", session.attendance.punch_out_time?.let(Fmt::time) ?: "Working", Modifier.weight(1f))
                    Info("Distance", Fmt.distance(session.distance_m), Modifier.weight(1f))
                    Info("Updates", session.point_count.toString(), Modifier.weight(0.8f))
                }
                // This check must stay ahead of RouteMap, which calls first() on the points and
                // would throw NoSuchElementException on an empty list.
                if (session.points.isEmpty()) {
                    Text("No GPS points were received for this session.", Modifier.padding(24.dp), color = DX.muted)
                } else if (mapMode == 1) {
                    // Whether the shift has ended decides if the last marker reads Punch Out or
                    // Latest.
                    RouteMap(session.points, session.attendance.punch_out_time != null, Modifier.fillMaxSize().padding(horizontal = 16.dp).padding(bottom = 16.dp).clip(RoundedCornerShape(18.dp)))
                } else {
                    LazyColumn(contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 24.dp)) {
                        // LazyColumn requires unique keys, so a repeated location_id in one
                        // session would make it throw.
                        items(session.points, key = { it.location_id }) { PointRow(it) }
                    }
                }
            }
        }
    }

    if (showPicker) {
        // The picker works in UTC milliseconds. Converting the date to midnight UTC here, and back
        // through UTC on confirm, keeps the same calendar day whatever the device's zone is.
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = date.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli(),
            selectableDates = object : SelectableDates {
                // Days up to and including today are selectable, and later days are disabled.
                override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                    utcTimeMillis <= today.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
            },
        )
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(onClick = {
                    pickerState.selectedDateMillis?.let { date = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
                    showPicker = false
                }) { Text("Use") }
            },
            dismissButton = { TextButton(onClick = { showPicker = false }) { Text("Cancel") } },
        ) { DatePicker(state = pickerState) }
    }
}

@Composable
private fun Info(label: String, value: String, modifier: Modifier) {
    // The positional arguments are the modifier, the shape and the background colour.
    Surface(modifier, RoundedCornerShape(12.dp), Color.White) {
        Column(Modifier.padding(horizontal = 8.dp, vertical = 8.dp)) {
            Text(label, color = DX.muted, fontSize = 11.sp)
            Text(value, color = DX.ink, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, maxLines = 1)
        }
    }
}

@Composable
internal fun PointRow(p: PointDto) {
    // Any kind other than the two punch values, null included, is shown as Tracked in the third
    // colour.
    val (label, dot) = when (p.kind) {
        "punch_in" -> "Punch In" to DX.green
        "punch_out" -> "Punch Out" to DX.red
        else -> "Tracked" to DX.indigo
    }
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // A mock-flagged point always gets the amber dot, whatever its kind.
        Box(Modifier.size(12.dp).clip(CircleShape).background(if (p.is_mock) DX.amber else dot))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text("${Fmt.time(p.captured_at)}  ·  $label", color = DX.ink, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // Coordinates show five decimal places. Accuracy and battery are added only when
            // present, and accuracy is truncated, so 12.8 shows as ±12 m.
            Text("${"%.5f".format(p.latitude)}, ${"%.5f".format(p.longitude)}" +
                (p.accuracy?.let { "  ·  ±${it.toInt()} m" } ?: "") +
                (p.battery_level?.let { "  ·  $it%" } ?: ""),
                color = DX.muted, fontSize = 12.sp)
            if (p.is_mock) Text("Possible mock location", color = DX.amber, fontSize = 12.sp)
        }
    }
}

@Composable
private fun RouteMap(points: List<PointDto>, ended: Boolean, modifier: Modifier) {
    val ctx = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // remember has no keys, so one MapView is created and reused across recompositions. Only its
    // overlays change when the points change.
    val map = remember {
        MapView(ctx).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            zoomController.setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT)
            // A minimum zoom of 4.0 keeps users from zooming out past that level.
            minZoomLevel = 4.0
        }
    }
    // Keyed on the lifecycle, so a new lifecycle owner removes the old observer and adds a new
    // one. On dispose the map is also detached, which happens when RouteMap leaves the
    // composition, for example on switching to List.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, e ->
            when (e) { Lifecycle.Event.ON_RESUME -> map.onResume(); Lifecycle.Event.ON_PAUSE -> map.onPause(); else -> Unit }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            map.onDetach()
        }
    }
    // The map box is fixed at 360 dp tall.
    Box(modifier.height(360.dp)) {
        // The factory returns the remembered view instead of building a new one. The update block
        // clears all overlays first, so running it again does not stack duplicate lines and
        // markers.
        AndroidView(factory = { map }, modifier = Modifier.fillMaxSize(), update = { mv ->
            mv.overlays.clear()
            val geo = points.map { GeoPoint(it.latitude, it.longitude) }
            if (geo.size > 1) {
                // A line is drawn only when there are two or more points. A single point gets just
                // its marker.
                mv.overlays.add(Polyline(mv).apply {
                    setPoints(geo); outlinePaint.color = DX.indigo.toArgb(); outlinePaint.strokeWidth = 10f; outlinePaint.strokeCap = Paint.Cap.ROUND
                })
            }
            mv.overlays.add(marker(mv, geo.first(), "Punch In · ${Fmt.time(points.first().captured_at)}"))
            if (geo.size > 1) mv.overlays.add(marker(mv, geo.last(), "${if (ended) "Punch Out" else "Latest"} · ${Fmt.time(points.last().captured_at)}"))
            mv.post {
                // This runs through post so that it happens after the view has its size, which the
                // bounding-box fit depends on. A single point is centred at zoom 17. Otherwise the
                // box around all points is enlarged by a factor of 1.3, so the end markers are not
                // pinned to the edges.
                if (geo.size == 1) { mv.controller.setZoom(17.0); mv.controller.setCenter(geo.first()) }
                else mv.zoomToBoundingBox(BoundingBox.fromGeoPointsSafe(geo).increaseByScale(1.3f), false)
            }
            mv.invalidate()
        })
    }
}

/**
 * Anchoring at bottom centre puts the pin's tip on the coordinate rather than the middle of the
 * icon.
 */
private fun marker(mv: MapView, p: GeoPoint, title: String) = Marker(mv).apply {
    position = p; this.title = title; setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
}

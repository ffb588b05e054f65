/*
 * Renders a Compose form for creating a task and hands the result to TasksViewModel. The form
 * fields live in rememberSaveable state in AddTaskScreen; text fields, pickers, the date dialog
 * and chips write to that state, and submit() packs it into a CreateTaskRequest for vm.createTask.
 * Client, service, priority and staff options come from ui.meta. When meta is null the form shows
 * "No client", a built-in priority list and no assignee section. FormCard gives each section a
 * titled card, and FormPicker returns the chosen label string, which the caller maps back to an
 * id.
 */
package com.renvavo.staff.ui.tasks

import android.app.DatePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavo.staff.core.Fmt
import com.renvavo.staff.data.remote.dto.CreateTaskRequest
import com.renvavo.staff.ui.theme.DX
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Draws the whole add-task screen: a header with back and save, then a scrolling column of cards.
 * Both save buttons share submit(), and both are disabled while ui.saving is true.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AddTaskScreen(ui: TasksUi, vm: TasksViewModel) {
    val ctx = LocalContext.current
    val meta = ui.meta

    // rememberSaveable keeps each field across recreation such as rotation, so a half-filled form
    // is not lost.
    var title by rememberSaveable { mutableStateOf("") }
    var desc by rememberSaveable { mutableStateOf("") }
    var clientId by rememberSaveable { mutableStateOf<String?>(null) }
    var serviceKey by rememberSaveable { mutableStateOf<String?>(null) }
    var due by rememberSaveable { mutableStateOf<String?>(null) }            // yyyy-MM-dd
    var priority by rememberSaveable { mutableStateOf("medium") }
    // Holds either the literal "me" or a staff user_id, never a display name; the pickers convert
    // names back to ids.
    var assignTo by rememberSaveable { mutableStateOf("me") }                // me | user_id
    // Stays false until the first submit attempt, so the "Title is required" error does not appear
    // on an untouched form.
    var touched by rememberSaveable { mutableStateOf(false) }

    // Used only for display, giving weekday, two-digit day, month abbreviation and year; the
    // stored value stays ISO.
    val dueFmt = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.ENGLISH)

    // touched is set before the blank check, so a rejected submit still shows the error. A blank
    // title returns without calling the view model.
    fun submit() {
        touched = true
        if (title.isBlank()) return
        // Arguments are positional, so their order must match CreateTaskRequest. A blank
        // description becomes null. assignTo is sent only when meta carries a staff list;
        // otherwise null is sent.
        vm.createTask(
            CreateTaskRequest(
                title.trim(),
                desc.trim().ifBlank { null },
                clientId,
                serviceKey,
                due,
                priority,
                if (meta?.staff != null) assignTo else null,
            )
        )
    }

    Column(Modifier.fillMaxSize().background(DX.bg)) {
        // ── Header ──
        Row(
            Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only tells the view model to leave; no form state is cleared here.
            IconButton(onClick = { vm.cancelAdd() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
            }
            Text(
                "Add task", Modifier.weight(1f), fontWeight = FontWeight.SemiBold, fontSize = 18.sp,
            )
            // Calls the same submit() as the bottom button.
            TextButton(onClick = { submit() }, enabled = !ui.saving) {
                Text(
                    if (ui.saving) "Saving…" else "Save",
                    color = DX.indigo, fontWeight = FontWeight.SemiBold,
                )
            }
        }

        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            FormCard("Task") {
                // take(200) silently truncates longer input, including pasted text.
                OutlinedTextField(
                    value = title, onValueChange = { title = it.take(200) },
                    label = { Text("Title") }, singleLine = true,
                    isError = touched && title.isBlank(),
                    supportingText = if (touched && title.isBlank()) {
                        { Text("Title is required") }
                    } else null,
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Description is capped at 4000 characters by take, in the same way as the title.
                OutlinedTextField(
                    value = desc, onValueChange = { desc = it.take(4000) },
                    label = { Text("Description (optional)") },
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                    maxLines = 6, minLines = 3,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 90.dp),
                )
            }

            FormCard("Client & service") {
                val clients = meta?.clients.orEmpty()
                // The label is resolved from the stored id; an id not in the current list shows
                // "No client".
                val clientName = clients.firstOrNull { it.client_id == clientId }?.name
                // "No client" is prepended as the first option. onPick maps the chosen name to the
                // first client with that name. A name with no match, including "No client", sets
                // clientId to null. If two clients share a name, the first one wins.
                FormPicker(
                    label = "Client",
                    value = clientName ?: "No client",
                    options = listOf("No client") + clients.map { it.name },
                    onPick = { name ->
                        clientId = clients.firstOrNull { it.name == name }?.client_id
                    },
                )
                val services = meta?.services.orEmpty()
                // With no services, the picker is not shown at all and serviceKey keeps its
                // current value, null by default.
                if (services.isNotEmpty()) {
                    val svcLabel = services.firstOrNull { it.key == serviceKey }?.label
                    FormPicker(
                        label = "Service",
                        value = svcLabel ?: "No service",
                        options = listOf("No service") + services.map { it.label },
                        onPick = { name ->
                            serviceKey = services.firstOrNull { it.label == name }?.key
                        },
                    )
                }
                // A null meta is treated as still loading.
                if (meta == null) {
                    Text("Loading clients…", fontSize = 12.sp, color = DX.muted)
                }
            }

            FormCard("Due date & priority") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // due holds LocalDate.toString() output (yyyy-MM-dd). If parsing fails, the
                    // raw string is shown instead of crashing.
                    val dueLabel = due?.let {
                        runCatching { LocalDate.parse(it).format(dueFmt) }.getOrDefault(it)
                    }
                    Text(
                        dueLabel ?: "No due date", Modifier.weight(1f),
                        fontSize = 15.sp, color = DX.ink,
                    )
                    if (due != null) {
                        // Clearing sets due to null, so the request is sent without a due date.
                        TextButton(onClick = { due = null }) {
                            Text("Clear")
                        }
                    }
                    // The dialog opens on the current due date, or on the day after Fmt.todayIst()
                    // when none is set. The platform dialog uses zero-based months, hence
                    // monthValue - 1 in and m + 1 out. For example, choosing March reports m = 2
                    // and stores month 3.
                    OutlinedButton(onClick = {
                        val initial = due?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                            ?: Fmt.todayIst().plusDays(1)
                        DatePickerDialog(
                            ctx,
                            { _, y, m, d -> due = LocalDate.of(y, m + 1, d).toString() },
                            initial.year, initial.monthValue - 1, initial.dayOfMonth,
                        ).show()
                    }) { Text(if (due == null) "Pick date" else "Change") }
                }

                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // priority starts as "medium". If meta supplies a list without "medium", no
                    // chip appears selected until the user taps one.
                    val priorities = meta?.priorities ?: listOf("low", "medium", "high", "urgent")
                    priorities.forEach { p ->
                        FilterChip(
                            selected = priority == p,
                            onClick = { priority = p },
                            label = { Text(p.replaceFirstChar { it.uppercase() }) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = if (p == "urgent" || p == "high") DX.red else DX.indigo,
                                selectedLabelColor = Color.White,
                            ),
                        )
                    }
                }
            }

            // meta is smart-cast non-null inside this block, so meta.staff can be read without
            // null checks.
            if (meta?.staff != null) {
                FormCard("Assign to") {
                    // An assignTo id that is no longer in the staff list still displays as "Me",
                    // although the stored id is what submit() sends.
                    val current = if (assignTo == "me") "Me"
                    else meta.staff.firstOrNull { it.user_id == assignTo }?.name ?: "Me"
                    FormPicker(
                        label = "Assign to",
                        value = current,
                        options = listOf("Me") + meta.staff.map { it.name },
                        onPick = { name ->
                            assignTo = if (name == "Me") "me" else
                                meta.staff.firstOrNull { it.name == name }?.user_id ?: "me"
                        },
                    )
                }
            }

            // ── Primary action ──
            Button(
                onClick = { submit() },
                enabled = !ui.saving,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = DX.indigo),
            ) {
                // The label follows ui.saving, so it reads "Saving…" while the button is disabled.
                Text(if (ui.saving) "Saving…" else "Add task", fontSize = 16.sp)
            }
            // This note follows the same meta.staff test that submit() uses to decide whether to
            // send assignTo.
            Text(
                if (meta?.staff == null)
                    "The task will be assigned to you."
                else
                    "The person you assign gets a notification.",
                fontSize = 12.sp, color = DX.muted,
                modifier = Modifier.padding(bottom = 24.dp),
            )
        }
    }
}

/**
 * Wraps a section in a white rounded card with a muted title. content runs in the card's
 * ColumnScope, so children stack with 8dp spacing.
 */
@Composable
private fun FormCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
        color = Color.White, shadowElevation = 1.dp,
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = DX.muted)
            content()
        }
    }
}

/**
 * A tap-to-open dropdown. open uses plain remember, so the menu closes after recreation. The Box
 * anchors the menu to the field. Picking an item closes the menu and then passes the label string,
 * not an index, to onPick.
 */
@Composable
private fun FormPicker(
    label: String,
    value: String,
    options: List<String>,
    onPick: (String) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    Box {
        Column(
            Modifier.fillMaxWidth().background(DX.bg, RoundedCornerShape(12.dp))
                .clickable { open = true }
                .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Text(label, fontSize = 12.sp, color = DX.muted)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(value, Modifier.weight(1f), fontSize = 15.sp, color = DX.ink)
                Icon(Icons.Outlined.ArrowDropDown, null, tint = DX.muted)
            }
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { opt ->
                DropdownMenuItem(
                    text = { Text(opt) },
                    onClick = { open = false; onPick(opt) },
                )
            }
        }
    }
}

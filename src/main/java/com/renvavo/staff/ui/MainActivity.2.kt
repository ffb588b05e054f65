package com.renvavo.staff.ui

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Assessment
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.PeopleAlt
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvavo.staff.StaffApp
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.push.DeepLink
import com.renvavo.staff.push.Push
import com.renvavo.staff.ui.hub.AttendanceScreen
import com.renvavo.staff.ui.hub.Feature
import com.renvavo.staff.ui.hub.HubScreen
import com.renvavo.staff.ui.leads.LeadsScreen
import com.renvavo.staff.ui.leads.LeadsViewModel
import com.renvavo.staff.ui.profile.ProfileScreen
import com.renvavo.staff.ui.reports.ReportsScreen
import com.renvavo.staff.ui.tasks.TasksScreen
import com.renvavo.staff.ui.tasks.TasksViewModel
import com.renvavo.staff.ui.theme.DX

@OptIn(ExperimentalLayoutApi::class)
@Composable fun MainScaffold() {
    // rememberSaveable keeps the chosen tab and the profile flag across configuration changes.
    var tab by rememberSaveable { mutableStateOf(Tab.Home) }
    var showProfile by rememberSaveable { mutableStateOf(false) }
    val c = (LocalContext.current.applicationContext as StaffApp).container
    val access by c.repository.access.collectAsStateWithLifecycle()
    val newLeads by c.repository.newLeads.collectAsStateWithLifecycle()

    // Reconcile the "new leads" badge whenever the app is in the foreground (and arm the live
    // push feed). Restarted when the leads view permission changes.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val canLeads = access.leads.view
    LaunchedEffect(lifecycle, canLeads) {
        // Runs only while RESUMED. It refreshes once on each resume, then again on every push
        // received. Leaving RESUMED cancels the `collect`, and the next resume starts it over.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            c.repository.refreshNewLeads()
            Push.received.collect { c.repository.refreshNewLeads() }
        }
    }

    // Per-module ViewModels kept here so a notification tap can deep-open an item from anywhere.
    val leadsVM: LeadsViewModel = viewModel()
    // Created at scaffold level, so the same instances serve the tab screens and deep links across
    // tab switches.
    val tasksVM: TasksViewModel = viewModel()

    // Only show the tabs this user can use. Attendance is always shown — it's their own and always allowed.
    fun allowed(t: Tab) = when (t) { Tab.Leads -> access.leads.view; Tab.Tasks -> access.tasks.view; Tab.Reports -> access.reports.view; else -> true }
    // Tabs appear in `Tab` declaration order.
    val tabs = Tab.entries.filter { allowed(it) }
    // If the active tab isn't available (e.g. its view permission was turned off), fall back to Home.
    LaunchedEffect(access) { if (!allowed(tab)) tab = Tab.Home }

    // Push permission + deep links → jump to the module and open the item.
    PushSetup(onLink = { kind, id ->
        showProfile = false
        when (kind) {
            "leads" -> if (access.leads.view) { tab = Tab.Leads; id?.let { leadsVM.open(it) } }
            "tasks" -> if (access.tasks.view) { tab = Tab.Tasks; id?.let { tasksVM.open(it) } }
        }
    })

    val bg = DX.Bg
    Scaffold(
        // Hide the tab bar while the keyboard is open so it never fights the keyboard for space.
        bottomBar = { if (!WindowInsets.isImeVisible) NavigationBar(containerColor = Color.White) {
            tabs.forEach { t ->
                NavigationBarItem(selected = tab == t && !showProfile, onClick = { tab = t; showProfile = false },
                    icon = {
                        val ic = when (t) {
                            Tab.Leads -> Icons.Outlined.PeopleAlt
                            Tab.Tasks -> Icons.Outlined.TaskAlt
                            Tab.Reports -> Icons.Outlined.Assessment
                            Tab.Home -> Icons.Outlined.Home
                            Tab.Attendance -> Icons.Outlined.Fingerprint
                        }
                        // Unread-lead badge on the Leads tab.
                        BadgedBox(badge = {
                            if (t == Tab.Leads && newLeads > 0) Badge(containerColor = DX.Red, contentColor = Color.White) { Text(if (newLeads > 99) "99+" else "$newLeads") }
                        }) { Icon(ic, contentDescription = if (t == Tab.Leads && newLeads > 0) "$newLeads new leads" else null) }
                    },
                    label = { Text(t.label, maxLines = 1) },
                    colors = NavigationBarItemDefaults.colors(selectedIconColor = DX.Indigo, selectedTextColor = DX.Indigo, indicatorColor = DX.IndigoSoft))
            }
        } }, containerColor = bg, contentWindowInsets = WindowInsets(0)) { pad ->
        Column(Modifier.padding(pad)) {
            // Full-bleed navy behind the status bar, content below it (no overlap).
            Spacer(Modifier.fillMaxWidth().windowInsetsTopHeight(WindowInsets.statusBars).background(DX.Navy))
            // The weight takes all height left under the status-bar spacer. Because
            // `contentWindowInsets` is zero, `imePadding` here is what keeps content above the
            // keyboard.
            Box(Modifier.weight(1f).imePadding()) {
                when {
                    // The BackHandler exists only while the profile is shown, so Back closes the
                    // profile instead of leaving the screen.
                    showProfile -> { BackHandler { showProfile = false }; ProfileScreen { showProfile = false } }
                    else -> when (tab) {
                        // A tab's screen is shown only if that view permission is on; otherwise fall back to Attendance.
                        Tab.Leads -> if (access.leads.view) LeadsScreen() else AttendanceScreen()
                        Tab.Tasks -> if (access.tasks.view) TasksScreen() else AttendanceScreen()
                        Tab.Reports -> if (access.reports.view) ReportsScreen() else AttendanceScreen()
                        // The Hub can pick any tab. Permission is still enforced by the branches
                        // above, which show Attendance instead.
                        Tab.Home -> HubScreen(onOpen = { f -> tab = when (f) { Feature.Attendance -> Tab.Attendance; Feature.Leads -> Tab.Leads; Feature.Tasks -> Tab.Tasks; Feature.Reports -> Tab.Reports } }, onProfile = { showProfile = true })
                        Tab.Attendance -> AttendanceScreen()
                    }
                }
            }
        }
    }
}

/** Asks for the notification permission and resolves a pending push tap into a module switch + deep-open. */
@Composable private fun PushSetup(onLink: (String, String?) -> Unit) {
    val ctx = LocalContext.current
    // Android 13+ needs the runtime grant to show notifications. Ask on entry; if declined nothing else changes.
    val askNotif = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    LaunchedEffect(Unit) {
        // POST_NOTIFICATIONS only exists as a runtime permission from API 33.
        if (Build.VERSION.SDK_INT >= 33 && !DeviceInfo.hasNotifications(ctx))
            askNotif.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    val c = (ctx.applicationContext as StaffApp).container
    val pending by DeepLink.pending.collectAsStateWithLifecycle()
    val access by c.repository.access.collectAsStateWithLifecycle()
    LaunchedEffect(pending, access) {
        val payload = pending ?: return@LaunchedEffect
        val target = DeepLink.parse(payload)
        // If the target module isn't known/allowed yet, force-refresh before consuming so we don't drop it.
        if (target != null && !access.leads.view && !access.tasks.view) { c.repository.refresh(force = true); return@LaunchedEffect }
        // Consumed before dispatch, so an unparseable payload (null target) is dropped for good. A
        // link to a module the user can't view is also dropped, because `onLink` ignores it.
        DeepLink.consume()
        if (target != null) onLink(target.first, target.second)
    }
}

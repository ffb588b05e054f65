package com.renvavo.staff.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvavo.staff.StaffApp
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.data.prefs.Session
import com.renvavo.staff.data.remote.dto.BusinessDto
import com.renvavo.staff.data.remote.dto.UserDto
import com.renvavo.staff.push.DeepLink
import com.renvavo.staff.push.Push
import com.renvavo.staff.ui.hub.AttendanceScreen
import com.renvavo.staff.ui.hub.Feature
import com.renvavo.staff.ui.hub.HubScreen
import com.renvavo.staff.ui.leads.LeadsScreen
import com.renvavo.staff.ui.leads.LeadsViewModel
import com.renvavo.staff.ui.login.LoginScreen
import com.renvavo.staff.ui.profile.ProfileScreen
import com.renvavo.staff.ui.reports.ReportsScreen
import com.renvavo.staff.ui.tasks.TasksScreen
import com.renvavo.staff.ui.tasks.TasksViewModel
import com.renvavo.staff.ui.theme.DX
import com.renvavo.staff.ui.theme.RenvavoStaffTheme
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate.
        installSplashScreen()

        // A cold start from a notification carries the deep link in the intent extras.
        val launchedByPush = savedInstanceState == null &&
            intent?.getStringExtra("link") != null

        // Edge-to-edge: the app draws behind the status/navigation bars.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.BLACK),
        )
        super.onCreate(savedInstanceState)
        // Seed only a cold start, not a rotation — DeepLink is process-wide, so re-seeding on
        // recreation would offer a link that was already consumed.
        if (savedInstanceState == null) {
            DeepLink.offer(intent?.getStringExtra("link"))
        }

        val container = (application as StaffApp).container

        setContent {
            RenvavoStaffTheme {
                // LOADING as the initial value keeps "not read yet" apart from null, which means
                // no stored session and shows the sign-in screen.
                val session by container.store.session.collectAsStateWithLifecycle(initialValue = LOADING)

                // The reason the server ended a session, shown as a toast.
                LaunchedEffect(Unit) {
                    // Collects for as long as this composition lives, so a message sent while the
                    // activity is gone is not toasted here.
                    container.repository.sessionEnded.collect { message ->
                        Toast.makeText(this@MainActivity, message, Toast.LENGTH_LONG).show()
                    }
                }

                // ── Splash ───────────────────────────────────────────────────────────
                // Held for at least SPLASH_MS and until the session has loaded; skipped
                // when the app was launched from a notification.
                var splashDone by rememberSaveable { mutableStateOf(false) }

                // launchedByPush is false after a rotation, but splashDone is saved across
                // recreation, so the splash is not shown again either way.
                if (launchedByPush) {
                    LaunchedEffect(Unit) {
                        splashDone = true
                    }
                }

                // Plain remember, so the timer restarts after recreation; by then splashDone is
                // already restored as true.
                var minElapsed by remember { mutableStateOf(false) }

                LaunchedEffect(Unit) {
                    delay(SPLASH_MS)
                    minElapsed = true
                }

                // Keyed on both values so the splash ends on whichever of the minimum time and the
                // session load comes last.
                LaunchedEffect(minElapsed, session) {
                    // The identity check matters: only the LOADING instance itself counts as
                    // loading, so a stored session with equal contents still ends the splash.
                    if (minElapsed && session !== LOADING) {
                        splashDone = true
                    }
                }

                // Dark navigation bar while the splash shows, light once the app is visible.
                LaunchedEffect(splashDone) {
                    // Runs again each time splashDone changes, switching the navigation bar style
                    // after the first frame.
                    enableEdgeToEdge(
                        statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
                        navigationBarStyle = if (splashDone) SystemBarStyle.light(android.graphics.Color.WHITE, android.graphics.Color.WHITE)
                        else SystemBarStyle.dark(android.graphics.Color.BLACK),
                    )
                }

                Box(Modifier.fillMaxSize()) {
                    when {
                        // Still loading, then the sign-in screen or the main staff app.
                        session === LOADING -> Box(Modifier.fillMaxSize().background(Color.Black))
                        session == null -> LoginScreen()
                        else -> MainScaffold()
                    }

                    AnimatedVisibility(
                        visible = !splashDone,
                        enter = EnterTransition.None,
                        exit = fadeOut(tween(450)),
                        content = ComposableSingletonsMainActivity.splashContent)
                }
            }
        }
    }

    /**
     * A notification tapped while the app is already running: hand its deep link over.
     * Cold starts are seeded in [onCreate].
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the launch intent so later reads of intent see this notification's extras.
        setIntent(intent)
        DeepLink.offer(intent.getStringExtra("link"))
    }

    companion object {
        /** Minimum time the launch splash stays up, in milliseconds. */
        const val SPLASH_MS = 1_700L

        /** Placeholder while the stored session is still loading. */
        val LOADING = Session(
            "",
            UserDto("", null, ""),
            BusinessDto(""),
        )
    }
}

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
                            if (t == Tab.Leads && newLeads > 0) Badge(containerColor = DX.red, contentColor = Color.White) { Text(if (newLeads > 99) "99+" else "$newLeads") }
                        }) { Icon(ic, contentDescription = if (t == Tab.Leads && newLeads > 0) "$newLeads new leads" else null) }
                    },
                    label = { Text(t.label, maxLines = 1) },
                    colors = NavigationBarItemDefaults.colors(selectedIconColor = DX.indigo, selectedTextColor = DX.indigo, indicatorColor = DX.indigoSoft))
            }
        } }, containerColor = DX.bg, contentWindowInsets = WindowInsets(0)) { pad ->
        Column(Modifier.padding(pad)) {
            // Full-bleed navy behind the status bar, content below it (no overlap).
            Spacer(Modifier.fillMaxWidth().windowInsetsTopHeight(WindowInsets.statusBars).background(DX.navy))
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
        if (target != null && !access.leads.view && !access.tasks.view) { c.repository.refresh(fromForeground = true); return@LaunchedEffect }
        // Consumed before dispatch, so an unparseable payload (null target) is dropped for good. A
        // link to a module the user can't view is also dropped, because `onLink` ignores it.
        DeepLink.consume()
        if (target != null) onLink(target.first, target.second)
    }
}

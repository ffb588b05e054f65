package com.renvavo.staff.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.renvavo.staff.StaffApp
import com.renvavo.staff.data.prefs.Session
import com.renvavo.staff.data.remote.dto.BusinessDto
import com.renvavo.staff.data.remote.dto.UserDto
import com.renvavo.staff.push.DeepLink
import com.renvavo.staff.ui.login.LoginScreen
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
                    ) { }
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

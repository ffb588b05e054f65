package com.renvavo.staff

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.startup.InitializationProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.CrmStub
import com.renvavo.staff.ui.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * README's start command: `mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false`.
 * Starts the backend stand-in, then StaffApp and MainActivity from the manifest under Robolectric,
 * waits out the splash, prints the texts on screen and writes target/screen.png.
 * `-Drenvavo.signin=<identifier>:<password>` signs in first, so the start shows the Hub.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Launch {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        CrmStub.ensureStarted()
        // Android creates the manifest's content providers at process start; Robolectric leaves it
        // to the host: androidx.startup's provider initializes WorkManager.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.renvavo.staff.androidx-startup")
        System.getProperty("renvavo.signin")?.split(":", limit = 2)?.let { (id, pw) ->
            println("sign in as $id: " + runBlocking { ApplicationProvider.getApplicationContext<StaffApp>().container.repository.login(id, pw) }::class.simpleName)
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.mainClock.advanceTimeBy(MainActivity.SPLASH_MS + 600)
        rule.waitUntil(10_000) { rule.onAllNodes(isRoot()).fetchSemanticsNodes().none { texts(it).contains("v1.8.0") } }
        rule.mainClock.advanceTimeBy(3_000)
        rule.waitForIdle()

        println("---- screen ----")
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root -> texts(root).forEach(::println) }
        println("----------------")

        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath} (${view.width}x${view.height})")
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty()) +
            node.children.flatMap { texts(it) }
}

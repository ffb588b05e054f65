package com.renvavo.staff.tmpshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavo.staff.TestBackend
import com.renvavo.staff.ui.startApp
import com.renvavo.staff.ui.waitForText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class ShotTmpTest {
    @get:Rule val rule = createEmptyComposeRule()
    @Test fun shots() {
        TestBackend.fresh()
        WorkManagerTestInitHelper.initializeTestWorkManager(TestBackend.app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val cm = TestBackend.app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        TestBackend.signIn("staff@renvavo.test", "staff123")
        val s = rule.startApp()
        fun shot(n: String) { rule.waitForIdle(); s.onActivity { a -> val v = a.window.decorView; val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888); v.draw(Canvas(b)); File("target/$n.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) } } }
        rule.onNode(hasText("Attendance") and isSelectable()).performClick()
        rule.waitForText("Not punched in")
        shot("home")
        rule.onNode(hasText("Reports") and isSelectable()).performClick()
        rule.waitForText("My Report"); rule.mainClock.advanceTimeBy(2000); Thread.sleep(1500)
        shot("reports")
        rule.onNodeWithText("Last Month").performClick(); Thread.sleep(1500)
        shot("reports2")
    }
}

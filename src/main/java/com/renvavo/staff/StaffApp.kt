/*
 * Application entry point: builds the AppContainer, creates notification channels and starts push,
 * then loads osmdroid's settings and sets its user agent.
 */
package com.renvavo.staff

import android.app.Application
import com.renvavo.staff.location.Notifications
import com.renvavo.staff.push.Push
import org.osmdroid.config.Configuration

class StaffApp : Application() {

    /**
     * Assigned only in onCreate, and reading it before onCreate has run throws.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        Notifications.createChannels(this)
        Push.init(this)

        // osmdroid: load its settings and set an app-specific user agent
        Configuration.getInstance().apply {
            load(this@StaffApp, getSharedPreferences("osmdroid", MODE_PRIVATE))
            userAgentValue = "$packageName/1.8.0"
        }
    }
}

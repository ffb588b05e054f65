/*
 * Registers two notification channels and builds the notifications posted to them. The
 * low-importance tracking channel carries the ongoing foreground notification, and the
 * high-importance alerts channel carries one-off alerts. Both kinds open MainActivity through
 * openApp, which can attach a link extra. createChannels registers the channel ids that tracking
 * and alert both post to.
 */
package com.renvavo.staff.location

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.renvavo.staff.core.DeviceInfo
import com.renvavo.staff.ui.MainActivity

/** Notification channels and the notifications the app posts. */
object Notifications {
    private const val TRACKING = "tracking"
    private const val ALERTS = "alerts"

    /**
     * Re-creating a channel with an existing id does not add a second channel, so this can run on
     * every start.
     */
    fun createChannels(ctx: Context) {
        val nm = NotificationManagerCompat.from(ctx)
        nm.createNotificationChannel(
            NotificationChannelCompat.Builder(TRACKING, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("Location tracking").build()
        )
        nm.createNotificationChannel(
            NotificationChannelCompat.Builder(ALERTS, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName("Alerts").build()
        )
    }

    /** The ongoing notification of the tracking foreground service. */
    fun tracking(ctx: Context, sinceText: String?, gpsOff: Boolean): Notification =
        NotificationCompat.Builder(ctx, TRACKING)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("Work session active")
            .setContentText(
                (if (sinceText != null) "Tracking since $sinceText" else "Tracking your location") +
                    (if (gpsOff) " · GPS is off, turn it on to keep tracking" else "")
            )
            .setOngoing(true)
            .setContentIntent(openApp(ctx, 1001, null))
            .build()

    /**
     * Posts a one-off notification that opens the app (with [link] as its "link" extra); skipped
     * without the notification permission.
     */
    @SuppressLint("MissingPermission")
    fun alert(ctx: Context, id: Int, title: String, text: String, link: String? = null) {
        // Without notification permission the alert is dropped, not queued.
        if (!DeviceInfo.hasNotifications(ctx)) return
        val n = NotificationCompat.Builder(ctx, ALERTS)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setContentIntent(openApp(ctx, id, link))
            .build()
        // Posting with an id that is already showing replaces that notification.
        NotificationManagerCompat.from(ctx).notify(id, n)
    }

    /**
     * The request code keeps PendingIntents apart: tracking uses 1001 and each alert uses its own
     * id. FLAG_UPDATE_CURRENT therefore only rewrites the link extra of an intent with the same
     * code. SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward instead of stacking
     * a new one.
     */
    private fun openApp(ctx: Context, requestCode: Int, link: String?): PendingIntent =
        PendingIntent.getActivity(
            ctx, requestCode,
            Intent(ctx, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("link", link),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
}

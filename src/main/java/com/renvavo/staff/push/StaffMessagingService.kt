package com.renvavo.staff.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renvavo.staff.StaffApp
import com.renvavo.staff.location.Notifications
import kotlinx.coroutines.runBlocking

/** Receives Firebase Cloud Messaging pushes and token refreshes. */
class StaffMessagingService : FirebaseMessagingService() {

    /**
     * Data keys: type, title, body and link ("leads/<id>" or "tasks/<id>", opened on tap).
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        data["type"]?.let { Push.onReceived(it) }
        val title = message.notification?.title ?: data["title"] ?: "Renvavo Staff"
        val body = message.notification?.body ?: data["body"].orEmpty()
        // Each push gets its own id so one does not replace another.
        val id = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        Notifications.alert(this, id, title, body, data["link"])
    }

    /** Called on a background thread, so the registration can run to completion here. */
    override fun onNewToken(token: String) {
        val repository = (application as StaffApp).container.repository
        runBlocking { repository.registerPush(token) }
    }
}

package com.renvavo.staff.push

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/** Firebase Cloud Messaging: the device token and the pushes received while the app runs. */
object Push {

    private val _received = MutableSharedFlow<String>(extraBufferCapacity = 8)
    /** The type of each push received, e.g. "new_lead". */
    val received: SharedFlow<String> = _received

    /**
     * Sets up Firebase from the app's google-services values; without them it stays off and
     * [token] gives null.
     */
    fun init(ctx: Context) {
        FirebaseApp.initializeApp(ctx)
    }

    /** This device's push token, or null when the push service can't give one. */
    suspend fun token(): String? {
        // getInstance throws while no Firebase app is configured.
        val messaging = runCatching { FirebaseMessaging.getInstance() }.getOrNull() ?: return null
        return suspendCancellableCoroutine { cont ->
            messaging.token.addOnCompleteListener { t ->
                cont.resume(if (t.isSuccessful) t.result else null)
            }
        }
    }

    internal fun onReceived(type: String) {
        _received.tryEmit(type)
    }
}

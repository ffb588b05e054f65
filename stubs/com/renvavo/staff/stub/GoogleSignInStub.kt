// Stand-in for Google's sign-in service (Google Identity / Credential Manager), which can't be had
// here. It hands out ID tokens the backend stand-in (backend.CrmStub, mobile/login/google) accepts.
package com.renvavo.staff.stub

import android.content.Context

object GoogleSignInStub {
    /** System property naming the Google account "chosen" on the device; blank means the user cancels. */
    const val ACCOUNT_PROPERTY = "renvavo.google.account"
    const val DEFAULT_ACCOUNT = "staff@renvavo.test"

    /** The ID token for the chosen account, `stub-google:<email>`, or null when the user cancelled. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun requestIdToken(context: Context): String? {
        val email = System.getProperty(ACCOUNT_PROPERTY) ?: DEFAULT_ACCOUNT
        return if (email.isBlank()) null else "stub-google:${email.trim()}"
    }
}

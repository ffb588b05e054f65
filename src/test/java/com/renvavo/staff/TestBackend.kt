package com.renvavo.staff

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import backend.CrmStub
import com.renvavo.staff.data.remote.ApiResult
import com.renvavo.staff.data.remote.TokenHolder
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.robolectric.util.ReflectionHelpers

/** The backend stand-in (stubs/backend) as tests use it, and the app under test. */
object TestBackend {
    private val base get() = System.getProperty("renvavo.api") ?: "http://127.0.0.1:18765/api/"

    val app: StaffApp get() = ApplicationProvider.getApplicationContext()

    /**
     * Starts the stand-in if needed and resets its data to the seed. Call in @Before. The app's
     * DataStore outlives a Robolectric test, so the previous test's session is cleared too.
     */
    fun fresh() {
        CrmStub.ensureStarted()
        stub("reset")
        runBlocking { app.container.store.clearSession() }
        TokenHolder.token = null
        // lifecycle keeps one AndroidViewModelFactory per process, holding the Application of the first
        // test that made an AndroidViewModel; HomeViewModel must get this test's app (its LocationManager).
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
    }

    /** Signs in through the app's own repository, so the session is stored as after the sign-in screen. */
    fun signIn(identifier: String, password: String) {
        val r = runBlocking { app.container.repository.login(identifier, password) }
        check(r is ApiResult.Ok) { "Sign-in as $identifier failed: $r" }
    }

    /** on = true: every backend call gets a dropped connection (the app's offline path). */
    fun offline(on: Boolean) {
        stub("offline?on=$on")
    }

    /** What another user does from their own device: signs in to the stand-in, then POSTs [json] to [path]. */
    fun postAs(identifier: String, password: String, path: String, json: String): String {
        val login = request(path = "mobile/login", json = """{"identifier":"$identifier","password":"$password"}""")
        return request(path = path, json = json, token = Regex("\"token\"\\s*:\\s*\"([^\"]+)").find(login)!!.groupValues[1])
    }

    /** Calls a stand-in control (reset, offline, state, revoke?user=, stop-tracking?user=, config?k=v); returns its JSON. */
    fun stub(path: String): String = request(if (path == "state") "GET" else "POST", "__stub/$path")

    private fun request(method: String = "POST", path: String, json: String? = null, token: String? = null): String {
        val c = URL("$base$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        json?.let { j ->
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(j.toByteArray()) }
        }
        return c.inputStream.use { it.readBytes().decodeToString() }.also { c.disconnect() }
    }
}

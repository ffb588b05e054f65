/*
 * Tests apiCall against a real HTTP server on the loopback interface. Each server context gives
 * one kind of answer: a 409 JSON error, a 500 HTML page, or a dropped connection. A Retrofit
 * StaffApi bound to the server's port is called through apiCall to check which ApiResult each
 * answer becomes. A second test checks that cancelling the coroutine running apiCall ends it
 * without producing any result.
 */
package com.renvavo.staff.data.remote

import com.renvavo.staff.data.remote.dto.PunchRequest
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** apiCall's mapping of real HTTP answers from a loopback server. */
class ApiCallTest {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * Port 0 lets the OS pick a free port, which is read back through server.address.port to build
     * the base URL.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/api/mobile/attendance/punch-in") { ex ->
            val b = """{"detail":"You are already punched in.","code":"ALREADY_PUNCHED_IN",
                "today":{"state":"WORKING","date":"2026-01-05"}}""".toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(409, b.size.toLong()); ex.responseBody.use { it.write(b) }
        }
        createContext("/api/mobile/logout") { ex ->
            val b = "<html>boom</html>".toByteArray()
            ex.sendResponseHeaders(500, b.size.toLong()); ex.responseBody.use { it.write(b) }
        }
        createContext("/api/mobile/me") { ex -> ex.close() }   // drops the connection unanswered
        start()
    }
    private val api = Retrofit.Builder().baseUrl("http://127.0.0.1:${server.address.port}/api/")
        .addConverterFactory(MoshiConverterFactory.create(moshi)).build().create(StaffApi::class.java)

    @After fun stop() = server.stop(0)

    @Test fun mapsConflictServerErrorAndTransportFailure() = runBlocking {
        // The 409 body is parsed as well as the status: code and detail come back as code and
        // message, and the nested today object is reachable through body.
        val conflict = apiCall(moshi) { api.punchIn(PunchRequest()) } as ApiResult.Failed
        assertEquals(409, conflict.status)
        assertEquals("ALREADY_PUNCHED_IN", conflict.code)
        assertEquals("You are already punched in.", conflict.message)
        assertEquals("WORKING", conflict.body?.today?.state)

        // With an HTML body, code is null and the message is the fixed generic text for a 500
        // rather than anything the server sent.
        val broken = apiCall(moshi) { api.logout() } as ApiResult.Failed
        assertEquals(500, broken.status)
        assertEquals(null, broken.code)
        assertEquals("The server is having trouble right now. Please try again in a moment.", broken.message)

        assertEquals(ApiResult.Offline, apiCall(moshi) { api.me() })
    }

    @Test fun cancelledCallStopsInsteadOfFailing() = runBlocking {
        var result: ApiResult<Unit>? = null
        val call = launch { result = apiCall(moshi) { awaitCancellation() } }
        // yield lets the launched coroutine start and suspend inside apiCall before it is
        // cancelled. If result is still null afterwards, apiCall let the cancellation end the
        // coroutine instead of returning Offline or Failed.
        yield()
        call.cancelAndJoin()
        assertEquals(null, result)
    }
}

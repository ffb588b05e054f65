// Stand-in for the Renvavo CRM backend, for local runs and tests only (not the real server): serves
// the mobile API that StaffApi calls over HTTP on 127.0.0.1, from the in-memory data in Crm.kt.
// Control endpoints under <api>/__stub/: reset, offline?on=true|false, state, revoke?user=<email>,
// stop-tracking?user=<email>, config?<key>=<value>.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.Executors

object CrmStub {
    private const val FLAG = "renvavo.stub.running"
    private var crm: Crm? = null
    private var offline = false
    private var prefix = "/api/"

    /**
     * Starts the stand-in once per JVM on the port of System property renvavo.api. Test sandboxes
     * may load this object in several class loaders, so a System property marks the JVM-wide start;
     * the others reach the running one over HTTP.
     */
    fun ensureStarted() {
        synchronized(System.getProperties()) {
            if (System.getProperty(FLAG) != null) return
            val api = URI(System.getProperty("renvavo.api") ?: "http://127.0.0.1:18765/api/")
            prefix = api.path
            crm = Crm(api.toString())
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", api.port), 50)
            server.createContext("/") { handle(it, api.toString()) }
            server.executor = Executors.newCachedThreadPool { r -> Thread(r, "crm-stub").apply { isDaemon = true } }
            // Started from a daemon thread so the server's own dispatcher thread is a daemon too.
            Thread { server.start() }.apply { isDaemon = true; start(); join() }
            System.setProperty(FLAG, api.toString())
        }
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun handle(ex: HttpExchange, base: String) {
        try {
            val path = ex.requestURI.path.removePrefix(prefix)
            val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=')) }
            val raw = ex.requestBody.readBytes()
            val h = ex.requestHeaders
            val (status, out) = try {
                200 to synchronized(this) {
                    when {
                        path == "__stub/reset" -> { crm = Crm(base); offline = false; OK }
                        path == "__stub/offline" -> { offline = q["on"] != "false"; OK }
                        path.startsWith("__stub/") -> crm!!.admin(path.removePrefix("__stub/"), q)
                        // Unreachable backend: the connection is dropped with no answer, which the
                        // app's apiCall sees as an IOException (offline).
                        offline -> { ex.close(); return }
                        else -> crm!!.route(ex.requestMethod, path, q, raw,
                            h.getFirst("Authorization"), h.getFirst("Content-Type"))
                    }
                }
            } catch (e: ApiErr) {
                e.status to (obj("detail" to e.detail, "code" to e.code) + e.extra)
            } catch (e: Exception) {
                e.printStackTrace()
                500 to obj("detail" to "Backend stand-in error: $e", "code" to "SERVER_ERROR")
            }
            val bytes = out as? ByteArray ?: JSON.toJson(out).toByteArray()
            ex.responseHeaders.add("Content-Type", if (out is ByteArray) "image/jpeg" else "application/json; charset=utf-8")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        } catch (e: Exception) {
            ex.close()
        }
    }
}

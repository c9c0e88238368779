// Stand-in for the app's backend: HTTP server entry points, routing, token check, JSON and multipart helpers.
package com.nordavik.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.floor

/** The app's backend, in memory: `start(0)` binds a free port on 127.0.0.1. */
object StubServer {
    fun start(port: Int = 0): HttpServer {
        val router = Router(Store())
        router.dayRoutes()
        router.plannerRoutes()
        router.aiRoutes()
        router.settingsRoutes()
        router.reportRoutes()
        router.mediaRoutes()
        router.llmHostRoutes()
        return HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { router.handle(it) }
            executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
            start()
        }
    }
}

fun main(args: Array<String>) {
    val server = StubServer.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("stub backend on http://127.0.0.1:${server.address.port}/")
    Thread.currentThread().join() // handler threads are daemons: keep the JVM serving until killed
}

val gson = GsonBuilder().disableHtmlEscaping().create()!!

/** An error answer: HTTP [status] with `{"error": message}` unless [body] is given. */
class HttpError(val status: Int, message: String, val body: Any? = null) : RuntimeException(message)

/** A non-JSON answer (served files). */
class Raw(val bytes: ByteArray, val type: String)

class Part(val name: String, val filename: String?, val type: String?, val data: ByteArray) {
    val text get() = String(data, Charsets.UTF_8)
}

class Req(val ex: HttpExchange, val params: List<String>, val bytes: ByteArray, val store: Store) {
    lateinit var user: User
    val query: Map<String, String> by lazy {
        (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            decode(k, true) to decode(it.substringAfter('=', ""), true)
        }
    }
    @Suppress("UNCHECKED_CAST")
    val body: Map<String, Any?> by lazy {
        if (bytes.isEmpty()) emptyMap() else runCatching { plain(JsonParser.parseString(String(bytes, Charsets.UTF_8))) }
            .getOrElse { throw HttpError(400, "请求体不是 JSON") } as? Map<String, Any?> ?: emptyMap()
    }
    val parts: List<Part> by lazy { parseMultipart(ex.requestHeaders.getFirst("Content-Type") ?: "", bytes) }

    /** Origin of this server as the client reached it, for absolute URLs. */
    val host get() = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}")
    fun p(i: Int) = params[i]
    fun q(k: String) = query[k]?.takeIf { it.isNotBlank() }
}

class Route(val method: String, val regex: Regex, val auth: Boolean, val handler: (Req) -> Any?)

class Router(val store: Store) {
    private val routes = mutableListOf<Route>()

    /** [path] may hold `{name}` (one segment) and `{*name}` (the rest of the path). */
    fun on(method: String, path: String, auth: Boolean = true, handler: (Req) -> Any?) {
        val rx = Regex.escape(path).replace(Regex("""\{\*\w+}""")) { "\\E(.+)\\Q" }
            .replace(Regex("""\{\w+}""")) { "\\E([^/]+)\\Q" }
        routes += Route(method, Regex(rx), auth, handler)
    }
    fun get(path: String, auth: Boolean = true, h: (Req) -> Any?) = on("GET", path, auth, h)
    fun post(path: String, auth: Boolean = true, h: (Req) -> Any?) = on("POST", path, auth, h)
    fun put(path: String, auth: Boolean = true, h: (Req) -> Any?) = on("PUT", path, auth, h)
    fun delete(path: String, auth: Boolean = true, h: (Req) -> Any?) = on("DELETE", path, auth, h)

    fun handle(ex: HttpExchange) {
        var status = 200
        var type = "application/json; charset=utf-8"
        val out: ByteArray = try {
            val path = ex.requestURI.rawPath
            val method = ex.requestMethod.uppercase().let { if (it == "HEAD") "GET" else it }
            val matching = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
            val (route, m) = matching.firstOrNull { it.first.method == method }
                ?: throw HttpError(if (matching.isEmpty()) 404 else 405, "no route: ${ex.requestMethod} $path")
            val req = Req(ex, m.groupValues.drop(1).map { decode(it, false) }, ex.requestBody.readBytes(), store)
            val result = synchronized(store) {
                if (route.auth) req.user = store.auth(ex.requestHeaders.getFirst("Authorization"))
                route.handler(req)
            }
            when (result) {
                is Raw -> { type = result.type; result.bytes }
                else -> gson.toJson(result).toByteArray()
            }
        } catch (e: HttpError) {
            status = e.status
            gson.toJson(e.body ?: mapOf("error" to e.message)).toByteArray()
        } catch (e: Exception) {
            status = 500
            gson.toJson(mapOf("error" to e.toString())).toByteArray()
        }
        ex.responseHeaders.set("Content-Type", type)
        val head = ex.requestMethod.equals("HEAD", true)
        ex.sendResponseHeaders(status, if (head || out.isEmpty()) -1 else out.size.toLong())
        ex.responseBody.use { if (!head) it.write(out) }
    }
}

private fun decode(s: String, form: Boolean) =
    URLDecoder.decode(if (form) s else s.replace("+", "%2B"), Charsets.UTF_8)

/** Gson tree to plain Kotlin values; whole numbers become Int (or Long), others Double. */
fun plain(e: JsonElement?): Any? = when {
    e == null || e.isJsonNull -> null
    e.isJsonObject -> e.asJsonObject.entrySet().associateTo(LinkedHashMap<String, Any?>()) { it.key to plain(it.value) }
    e.isJsonArray -> e.asJsonArray.mapTo(ArrayList()) { plain(it) }
    e.asJsonPrimitive.isBoolean -> e.asBoolean
    e.asJsonPrimitive.isNumber -> e.asDouble.let {
        if (it != floor(it) || abs(it) >= 9e15) it else if (abs(it) < Int.MAX_VALUE) it.toInt() else it.toLong()
    }
    else -> e.asString
}

fun Map<String, Any?>.str(k: String): String? = this[k]?.let { v -> if (v is Map<*, *> || v is List<*>) gson.toJson(v) else v.toString() }
fun Map<String, Any?>.int(k: String): Int? = this[k].let { v -> if (v is Number) v.toInt() else v?.toString()?.trim()?.toIntOrNull() }
fun Map<String, Any?>.bool(k: String): Boolean? = when (val v = this[k]) {
    is Boolean -> v
    is Number -> v.toInt() != 0
    is String -> v.trim().lowercase().let { if (it in listOf("true", "1", "yes", "on")) true else if (it in listOf("false", "0", "no", "off", "")) false else null }
    else -> null
}
@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.objs(k: String): List<Map<String, Any?>> =
    (this[k] as? List<*>)?.filterIsInstance<Map<*, *>>()?.map { it as Map<String, Any?> } ?: emptyList()
fun Map<String, Any?>.strs(k: String): List<String>? = (this[k] as? List<*>)?.mapNotNull { it?.toString() }

fun need(v: String?, what: String): String =
    v?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "缺少 $what")

/** Splits a multipart/form-data body into its parts (read as ISO-8859-1, so one char is one byte). */
fun parseMultipart(contentType: String, body: ByteArray): List<Part> {
    val boundary = Regex("""boundary="?([^";]+)"?""").find(contentType)?.groupValues?.get(1)
        ?: throw HttpError(400, "需要 multipart/form-data")
    return String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { p ->
        val head = String(p.substringBefore("\r\n\r\n", "").ifEmpty { return@mapNotNull null }.toByteArray(Charsets.ISO_8859_1))
        fun h(rx: String) = Regex(rx).find(head)?.groupValues?.get(1)
        Part(h("""\bname="([^"]*)"""") ?: "", h("""filename="([^"]*)""""), h("""(?i)content-type:\s*([^\r\n]+)""")?.trim(),
            p.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }
}

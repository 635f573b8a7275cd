// Stand-in for the app's backend, which can't be had: a small HTTP server on a free loopback port,
// run in process by the tests and the start. It keeps an in-memory store loaded from seed.json
// beside it and does the real work on it; each area's endpoints are in the *Routes.kt files here.
// Billing is a plain stand-in: a payment transaction counts as paid only after markPaid().
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubServer {
    /** The store: seed.json's top-level object, one key per area. */
    val store: JsonObject = JsonParser.parseString(
        StubServer::class.java.getResource("/seed.json")!!.readText()
    ).asJsonObject

    private val paid = HashSet<String>()
    private val routes = ArrayList<Route>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val gson = Gson()

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        homeRoutes()
        courseRoutes()
        onlineRoutes()
        chatRoutes()
        couponRoutes()
        bundleRoutes()
        timingRoutes()
        gradingRoutes()
        orgRoutes()
        contentRoutes()
        http.createContext("/") { handle(it) }
    }

    fun start(): StubServer = apply { http.start() }

    fun stop() = http.stop(0)

    /** Marks a payment transaction as paid; only a test's own call does this. */
    fun markPaid(transactionId: String) {
        paid += transactionId
    }

    fun isPaid(transactionId: String?) = transactionId in paid

    /** [path] may hold {name} parts, handed to the handler in [Request.params]. */
    fun route(method: String, path: String, handler: (Request) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex("^" + path.replace(Regex("\\{\\w+}"), "([^/]+)") + "$")
        routes += Route(method, pattern, names, handler)
    }

    class Request(
        val method: String,
        val params: Map<String, String>,
        val query: Map<String, String>,
        val body: JsonObject?,
        val headers: Map<String, String>,
    )

    /** Thrown by a handler: answered with [status] and {"message": message}. */
    class HttpError(val status: Int, message: String) : RuntimeException(message)

    private class Route(
        val method: String,
        val pattern: Regex,
        val names: List<String>,
        val handler: (Request) -> Any?,
    )

    private fun handle(exchange: HttpExchange) {
        var status = 200
        val answer: Any? = try {
            val path = exchange.requestURI.path
            val (route, found) = routes.firstNotNullOfOrNull { r ->
                r.pattern.find(path)?.takeIf { r.method == exchange.requestMethod }?.let { r to it }
            } ?: throw HttpError(404, "No route for ${exchange.requestMethod} $path")
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            route.handler(
                Request(
                    exchange.requestMethod,
                    route.names.zip(found.groupValues.drop(1)).toMap(),
                    parseQuery(exchange.requestURI.rawQuery),
                    if (text.isBlank()) null else JsonParser.parseString(text).asJsonObject,
                    exchange.requestHeaders.mapValues { it.value.first() }.mapKeys { it.key.lowercase() },
                )
            )
        } catch (e: HttpError) {
            status = e.status
            message(e.message)
        }
        val bytes = (answer as? ByteArray) ?: gson.toJson(answer ?: JsonObject()).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
}

// What the route files share: the answer shapes and the reading of a request body and its numbers.
fun message(text: String?) = JsonObject().apply { addProperty("message", text) }

fun data(value: JsonElement?) = JsonObject().apply { add("data", value) }

/** A GraphQL answer that failed: the error's message and no data. */
fun graphQlError(message: String) = mapOf("errors" to listOf(mapOf("message" to message)), "data" to null)

fun body(req: StubServer.Request) = req.body ?: throw StubServer.HttpError(400, "Nothing was sent")

fun int(value: JsonElement?) = value?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull()

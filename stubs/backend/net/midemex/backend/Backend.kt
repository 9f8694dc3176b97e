/*
 * Stand-in for the app's backend (the web services and the passenger REST service), which can't
 * be had here. A small HTTP server on this machine's loopback that computes each answer from its
 * own state, seeded from the JSON files in stubs/backend/seed (one table per top-level key).
 * Tests and the start command run it in-process; the app reaches it through "backend.url".
 */
package net.midemex.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class Backend(private val seedDir: File = File("stubs/backend/seed")) {
    private val gson = Gson()
    private val ops = HashMap<String, (JsonObject) -> JsonElement>()
    private val routes = ArrayList<Triple<String, Regex, (MatchResult, String) -> Any?>>()
    private var server: HttpServer? = null

    /** The tables, each a JSON array of rows. */
    val db = HashMap<String, JsonArray>()

    /** Each request's operation (or method and path), in order, for tests to read. */
    val calls = java.util.concurrent.CopyOnWriteArrayList<String>()

    init {
        reset()
        registerStart(this)
        registerMain(this)
        registerLogin(this)
        registerAccount(this)
        registerAddress(this)
        registerRides(this)
        registerServices(this)
    }

    /** Drops every change and loads the seed again. */
    fun reset() {
        db.clear()
        calls.clear()
        seedDir.listFiles { f -> f.name.endsWith(".json") }?.sorted()?.forEach { file ->
            JsonParser.parseString(file.readText()).asJsonObject.entrySet().forEach { (name, rows) ->
                table(name).addAll(rows.asJsonArray)
            }
        }
    }

    fun table(name: String): JsonArray = synchronized(this) { db.getOrPut(name) { JsonArray() } }

    fun rows(name: String): List<JsonObject> = synchronized(this) { table(name).map { it.asJsonObject } }

    /** An envelope operation: handler gets the request's data and returns the answer's body. */
    fun op(name: String, handler: (JsonObject) -> JsonElement) {
        ops[name] = handler
    }

    /** A REST call: handler gets the path match and the request body, returns the answer. */
    fun rest(method: String, path: String, handler: (MatchResult, String) -> Any?) {
        routes.add(Triple(method, Regex(path), handler))
    }

    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> ex.use { handle(it) } }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/"
    }

    fun stop() = server?.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val request = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val answer: Any? = synchronized(this) {
            if (path.endsWith("ws") || path.startsWith("ws")) {
                val body = JsonParser.parseString(request).asJsonObject["body"].asJsonObject
                val name = body["operation"].asString
                calls.add(name)
                val data = JsonParser.parseString(body["data"].asJsonObject["dataAttribute"].asString).asJsonObject
                // An answer that is a JSON string goes out as it is (operations answering raw text).
                ops[name]?.let { it(data).let { a -> if (a.isJsonPrimitive) a.asString else JsonObject().apply { add("body", a) } } }
            } else {
                calls.add("${ex.requestMethod} $path")
                routes.firstNotNullOfOrNull { (method, regex, handler) ->
                    regex.matchEntire(path)?.takeIf { method == ex.requestMethod }?.let { handler(it, request) }
                }
            }
        }
        val bytes = when (answer) {
            null -> null
            is String -> answer
            else -> gson.toJson(answer)
        }?.toByteArray()
        ex.responseHeaders.add("Content-Type", if (answer is String) "text/plain" else "application/json")
        ex.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
    }
}

/** The body of an envelope answer: {response: {result: value}}. */
fun answer(response: String, result: String, value: Any?): JsonObject = JsonObject().apply {
    add(response, JsonObject().apply { add(result, Gson().toJsonTree(value)) })
}

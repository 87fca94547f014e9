/*
 * STAND-IN SERVER, not part of the app: a small HTTP server on this machine (127.0.0.1) in place of
 * the remote HTTP API that app.network.ApiClient calls, answering the two requests the app makes
 * from the tags (name and media count) of the sample data backend/hashtags.json:
 *   GET <root>api/v1/tags/search/?q=<query>&rank_token=<token>
 *       -> {"results": [{"name": ..., "media_count": ...}, ...]}, tags starting with the query
 *          first, then tags containing it, most used first
 *   GET <root>explore/tags/<tag>/?__a=1
 *       -> {"graphql": {"hashtag": {"name": ..., "edge_hashtag_to_media": {"count": ...}}}},
 *          or 404 {"message": "not found"} for a tag it does not know
 * start() returns the root URL ("http://127.0.0.1:<port>/"); the system property app.network.host,
 * set to it before the app starts, points the app at it.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale

object ApiStandInServer {
    private const val DATA = "backend/hashtags.json"

    private var server: HttpServer? = null

    /** Tag name to media count, most used first. */
    private val mediaCounts: Map<String, Long> by lazy {
        val stream = ApiStandInServer::class.java.classLoader?.getResourceAsStream(DATA)
            ?: throw IllegalStateException("Server data $DATA is not on the classpath")
        val tags = JSONObject(stream.bufferedReader().use { it.readText() }).getJSONArray("tags")
        (0 until tags.length()).map { tags.getJSONObject(it) }
            .sortedByDescending { it.getLong("mediaCount") }
            .associate { it.getString("name") to it.getLong("mediaCount") }
    }

    /** Starts the server (once) on a free port of 127.0.0.1 and returns its root URL. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { exchange ->
                try {
                    answer(exchange)
                } finally {
                    exchange.close()
                }
            }
            it.start()
            server = it
        }
        return "http://127.0.0.1:${running.address.port}/"
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        val lookup = Regex("^/explore/tags/([^/]+)/?$").find(path)
        when {
            exchange.requestMethod != "GET" -> send(exchange, 405, JSONObject().put("message", "method not allowed"))
            path.trimEnd('/') == "/api/v1/tags/search" -> send(exchange, 200, search(query["q"].orEmpty()))
            lookup != null -> {
                val tag = normalize(URLDecoder.decode(lookup.groupValues[1], "UTF-8"))
                val count = mediaCounts[tag]
                if (count == null) send(exchange, 404, JSONObject().put("message", "not found"))
                else send(exchange, 200, JSONObject().put("graphql", JSONObject().put("hashtag",
                    JSONObject().put("name", tag).put("edge_hashtag_to_media", JSONObject().put("count", count)))))
            }
            else -> send(exchange, 404, JSONObject().put("message", "not found"))
        }
    }

    private fun search(rawQuery: String): JSONObject {
        val query = normalize(rawQuery)
        val results = JSONArray()
        if (query.isNotEmpty()) {
            val (starting, containing) = mediaCounts.keys.filter { it.contains(query) }.partition { it.startsWith(query) }
            (starting + containing).take(50).forEach {
                results.put(JSONObject().put("name", it).put("media_count", mediaCounts.getValue(it)))
            }
        }
        return JSONObject().put("results", results)
    }

    private fun send(exchange: HttpExchange, status: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&')
        .filter { it.isNotEmpty() }
        .associate {
            val key = it.substringBefore('=')
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun normalize(tag: String) =
        tag.trim().removePrefix("#").lowercase(Locale.ROOT).filter { it.isLetterOrDigit() || it == '_' }
}

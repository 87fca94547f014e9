/*
 * STAND-IN BACKEND, not part of the app: answers the app's Firebase callables for the
 * FirebaseFunctions stand-in (stubs/com/google/firebase/functions), one handler per function name.
 * Requests and answers are the callable protocol's JSON bodies ({"data": ...} in, {"result": ...}
 * or {"error": {"status", "message"}} out). Answers are computed from the request and from the
 * sample data in the classpath resource backend/hashtags.json (tags with media counts, collections
 * of tags, preset categories, banned tags), which the upload and event calls update in memory for
 * the life of the process. The subsVerify handlers can reach no store, so they verify no purchase.
 */
package backend

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.log10
import kotlin.math.pow

object FunctionsBackend {
    private const val DATA = "backend/hashtags.json"

    private class BadRequest(message: String) : Exception(message)

    private class Tag(val name: String, var mediaCount: Long, val mediaCountWeekAgo: Long) {
        /** Growth over the last week, e.g. 0.05 for 5 %. */
        val trend: Double
            get() = if (mediaCountWeekAgo > 0) (mediaCount - mediaCountWeekAgo) / mediaCountWeekAgo.toDouble() else 0.0
    }

    private class Collection(
        val id: String,
        val title: String,
        val category: String?,
        val tags: List<String>,
        var copyCount: Long,
        var listCount: Long,
        val createdAtMs: Long
    ) {
        val eventTimes = mutableListOf<Long>()
    }

    private class Device(val creationTime: Long) {
        var fcmToken: String? = null
    }

    private val handlers: Map<String, (JSONObject) -> Any?> = mapOf(
        "hashtagsv2-find" to ::find,
        "hashtagsv2-analyze" to ::analyze,
        "hashtagsv2-relatedCollections" to ::relatedCollections,
        "hashtagsv2-related" to ::related,
        "hashtagsv2-checkBannedTags" to ::checkBannedTags,
        "hashtagsv2-searchBannedTags" to ::searchBannedTags,
        "hashtagsv2-appStartTagAndCollectionInfo" to ::appStartTagAndCollectionInfo,
        "hashtagsv2-event" to ::event,
        "hashtagsv2-upload" to ::upload,
        "hashtagsv2-searchUpload" to ::searchUpload,
        "hashtagsv2-containingInternal" to ::containingInternal,
        "device-register" to ::deviceRegister,
        "analytics-deviceCheckCall" to ::deviceCheck,
        "analytics-analyticsEventCheckCallV2" to ::analyticsEventCheck,
        "subsVerify-subsVerificationCall" to ::subsVerification,
        "subsVerify-subsRestoreCall" to ::subsRestore
    )

    private val tags = linkedMapOf<String, Tag>()
    private val collections = mutableListOf<Collection>()
    private val categories = mutableListOf<JSONObject>()
    private val bannedTags = linkedSetOf<String>()
    private var tagsUpdatedAtMs = 0L
    private var collectionsUpdatedAtMs = 0L
    private val devices = mutableMapOf<String, Device>()
    private val savedEvents = mutableSetOf<String>()

    init {
        val stream = FunctionsBackend::class.java.classLoader?.getResourceAsStream(DATA)
            ?: throw IllegalStateException("Backend data $DATA is not on the classpath")
        val data = JSONObject(stream.bufferedReader().use { it.readText() })
        tagsUpdatedAtMs = data.getLong("updatedAtMs")
        collectionsUpdatedAtMs = tagsUpdatedAtMs
        data.getJSONArray("tags").objects().forEach {
            val name = it.getString("name")
            tags[name] = Tag(name, it.getLong("mediaCount"), it.optLong("mediaCountWeekAgo", it.getLong("mediaCount")))
        }
        data.getJSONArray("collections").objects().forEach {
            collections += Collection(
                it.getString("id"), it.getString("title"), it.optString("category").ifBlank { null },
                it.getJSONArray("tags").strings(), it.getLong("copyCount"), it.getLong("listCount"),
                it.getLong("createdAtMs")
            )
        }
        categories += data.getJSONArray("categories").objects()
        bannedTags += data.getJSONArray("bannedTags").strings()
    }

    /** Answers one call: [body] is the request's JSON body, the result the response's. */
    @Synchronized
    fun handle(name: String, body: String): String {
        val handler = handlers[name] ?: return error("NOT_FOUND", "Function $name does not exist")
        return try {
            val input = JSONObject(body).optJSONObject("data") ?: throw BadRequest("The request data must be an object")
            if (input.optString("deviceId").isBlank()) throw BadRequest("deviceId is missing")
            JSONObject().put("result", toJson(handler(input))).toString()
        } catch (e: BadRequest) {
            error("INVALID_ARGUMENT", e.message ?: "Bad request")
        } catch (e: org.json.JSONException) {
            error("INVALID_ARGUMENT", e.message ?: "Bad request")
        } catch (e: RuntimeException) {
            // Any other runtime failure is answered as INTERNAL, with the exception's own text as
            // its message. This differs from Firebase callable functions, which send the client
            // only the message INTERNAL for an error that is not an HttpsError.
            error("INTERNAL", e.toString())
        }
    }

    // region hashtags

    private fun find(input: JSONObject): Any {
        val hashtag = input.hashtag("initialHashtag")
        return mapOf(
            "hashtags" to listOf(hashtag) + relatedTags(hashtag).take(29).map { it.name },
            "collections" to collectionsWith(hashtag).take(10).map(::collectionOutput)
        )
    }

    private fun analyze(input: JSONObject): Any {
        // Tags the data does not know are left out: the app shows them as of unknown popularity.
        val infos = input.strings("hashtags").map(::normalize).filter { it.isNotBlank() }.distinct()
            .mapNotNull { tags[it] }
            .map { mapOf("hashtag" to it.name, "popularity" to popularity(it.mediaCount)) }
        return mapOf("analyzeInfos" to infos)
    }

    private fun relatedCollections(input: JSONObject): Any {
        val hashtag = input.hashtag("hashtag")
        return mapOf("collections" to collectionsWith(hashtag).take(20).map(::collectionOutput))
    }

    private fun related(input: JSONObject): Any {
        val hashtag = input.hashtag("initialHashtag")
        val count = input.optInt("count", 10).coerceIn(1, 100)
        return mapOf("hashtags" to relatedTags(hashtag).take(count).map {
            mapOf("tag" to it.name, "popularity" to popularity(it.mediaCount))
        })
    }

    private fun checkBannedTags(input: JSONObject): Any {
        val text = input.requireString("text")
        val found = text.split(Regex("[#\\s,;]+")).map(::normalize).filter { it.isNotBlank() }.distinct()
        val (banned, normal) = found.partition { it in bannedTags }
        return mapOf("normalTags" to normal, "bannedTags" to banned)
    }

    private fun searchBannedTags(input: JSONObject): Any {
        val query = normalize(input.requireString("query"))
        return mapOf("bannedTags" to bannedTags.filter { it.contains(query) }.sorted().take(50))
    }

    private fun appStartTagAndCollectionInfo(@Suppress("UNUSED_PARAMETER") input: JSONObject): Any {
        val now = System.currentTimeMillis()
        val topTags = tags.values.sortedByDescending { it.mediaCount }.take(250)
            .map { mapOf("tag" to it.name, "popularity" to popularity(it.mediaCount)) }
        val trendingTags = tags.values.filter { it.trend > 0 }.sortedByDescending { it.trend }.take(50)
            .map { mapOf("tag" to it.name, "popularity" to popularity(it.mediaCount), "trend" to it.trend) }
        val top = collections.sortedByDescending { it.copyCount + it.listCount }.take(30)
        val trending = collections.sortedByDescending { trendScore(it, now) }.take(30)
        val newest = collections.sortedByDescending { it.createdAtMs }.take(30)
        val presets = categories.map { category ->
            val id = category.getString("id")
            mapOf(
                "id" to id,
                "title" to category.getString("title"),
                "image" to category.optString("image"),
                "collections" to collections.filter { it.category == id }.map {
                    mapOf("id" to it.id, "title" to it.title, "hashtags" to it.tags,
                        "copyCount" to it.copyCount, "listCount" to it.listCount)
                }
            )
        }
        return mapOf(
            "topTags" to listContainer(tagsUpdatedAtMs, topTags),
            "trendingTags" to listContainer(tagsUpdatedAtMs, trendingTags),
            "topCollections" to listContainer(collectionsUpdatedAtMs, top.map(::collectionOutput)),
            "trendingCollections" to listContainer(collectionsUpdatedAtMs, trending.map(::collectionOutput)),
            "newCollections" to listContainer(collectionsUpdatedAtMs, newest.map(::collectionOutput)),
            "mediaCount" to tags.values.sumOf { it.mediaCount },
            "presets" to mapOf("categories" to presets)
        )
    }

    /** Counts a copy, an add to list or a creation of a tag set. */
    private fun event(input: JSONObject): Any {
        val action = input.requireString("event").lowercase(Locale.ROOT).replace("_", "").replace("-", "")
        val collection = input.optJSONObject("collection") ?: throw BadRequest("collection is missing")
        // A copy event sends no selected tags; its set is the original one.
        val setTags = collection.strings("hashtags").ifEmpty { collection.strings("originalHashtags") }
            .map(::normalize).filter { it.isNotBlank() }.distinct()
        if (setTags.isEmpty()) return mapOf("saved" to false)
        val now = System.currentTimeMillis()
        var stored = collections.find { it.tags.toSet() == setTags.toSet() }
        if (stored == null && action == "create") {
            stored = Collection("user-${setTags.joinToString("-").hashCode().toUInt()}",
                setTags.first().replaceFirstChar { it.titlecase(Locale.ROOT) }, null, setTags, 0, 0, now)
            collections += stored
        }
        when (action) {
            "copy" -> stored?.let { it.copyCount++ }
            "addtolist" -> stored?.let { it.listCount++ }
        }
        stored?.eventTimes?.add(now)
        if (stored != null) collectionsUpdatedAtMs = now
        return mapOf("saved" to (stored != null))
    }

    /** Takes the media counts out of hashtag lookup responses ({"graphql": {"hashtag": {...}}}). */
    private fun upload(input: JSONObject): Any {
        val hashtags = input.strings("hashtags")
        val responses = input.optJSONArray("responses")?.objects().orEmpty()
        var updated = 0
        responses.forEach { response ->
            val (name, count) = findNameAndMediaCount(response) ?: return@forEach
            if (upsertTag(name, count)) updated++
        }
        return mapOf("hashtags" to hashtags.size, "updatedCount" to updated)
    }

    private fun searchUpload(input: JSONObject): Any {
        val items = input.optJSONArray("tags")?.objects() ?: throw BadRequest("tags is missing")
        val updated = items.count { upsertTag(normalize(it.getString("name")), it.getLong("mediaCount")) }
        return mapOf("updatedCount" to updated)
    }

    private fun containingInternal(input: JSONObject): Any {
        val query = input.hashtag("initialHashtag")
        val results = tags.values.filter { it.name.contains(query) }.sortedByDescending { it.mediaCount }.take(30)
            .map { mapOf("name" to it.name, "popularity" to popularity(it.mediaCount), "id" to it.name) }
        return mapOf("results" to results)
    }

    // endregion

    // region devices, analytics and subscriptions

    private fun deviceRegister(input: JSONObject): Any {
        val deviceId = input.getString("deviceId")
        val device = devices.getOrPut(deviceId) { Device(System.currentTimeMillis()) }
        device.fcmToken = input.requireString("fcmToken")
        return mapOf("deviceId" to deviceId, "registered" to true)
    }

    /** The time this backend first saw the device. */
    private fun deviceCheck(input: JSONObject): Any {
        val device = devices.getOrPut(input.getString("deviceId")) { Device(System.currentTimeMillis()) }
        return mapOf("creationTime" to device.creationTime)
    }

    /** Whether the event had been saved before this call; the call saves it. */
    private fun analyticsEventCheck(input: JSONObject): Any {
        val eventId = input.requireString("eventId")
        return mapOf("eventSaved" to !savedEvents.add(eventId))
    }

    /**
     * The stand-in reaches no store to check a purchase token against, so every token is answered
     * as not verified (1) and no verification message is sent to the device.
     */
    private fun subsVerification(input: JSONObject): Map<String, Any> {
        val purchases = input.optJSONArray("purchases")?.objects() ?: throw BadRequest("purchases is missing")
        return mapOf("verified" to false, "tokens" to purchases.map {
            mapOf("purchaseToken" to it.optString("purchaseToken"), "sku" to it.optString("sku"), "validation" to 1)
        })
    }

    private fun subsRestore(input: JSONObject): Any = subsVerification(input) + ("restored" to emptyList<Any>())

    // endregion

    // region helpers

    private fun relatedTags(hashtag: String): List<Tag> {
        val scores = mutableMapOf<String, Double>()
        collections.filter { hashtag in it.tags }.forEach { collection ->
            collection.tags.filter { it != hashtag }.forEach { scores[it] = (scores[it] ?: 0.0) + 1.0 }
        }
        if (hashtag.length >= 3) {
            tags.keys.filter { it != hashtag && (it.contains(hashtag) || (it.length >= 3 && hashtag.contains(it))) }
                .forEach { scores[it] = (scores[it] ?: 0.0) + 0.5 }
        }
        val related = scores.keys.map { tags[it] ?: Tag(it, 0, 0) }
            .sortedWith(compareByDescending<Tag> { scores[it.name] }.thenByDescending { it.mediaCount })
        // With nothing related known, the most used tags are the suggestion.
        return related.ifEmpty { tags.values.filter { it.name != hashtag }.sortedByDescending { it.mediaCount } }
    }

    /** Collections holding the tag, then those with a tag containing it; most used first. */
    private fun collectionsWith(hashtag: String): List<Collection> {
        val exact = collections.filter { hashtag in it.tags }.sortedByDescending { it.copyCount + it.listCount }
        val partial = if (hashtag.length < 3) emptyList() else collections
            .filter { it !in exact && it.tags.any { tag -> tag.contains(hashtag) } }
            .sortedByDescending { it.copyCount + it.listCount }
        return exact + partial
    }

    private fun collectionOutput(collection: Collection) = mapOf(
        "tags" to collection.tags, "copyCount" to collection.copyCount, "listCount" to collection.listCount
    )

    /** Use in the last week counts most; older use fades with the collection's age. */
    private fun trendScore(collection: Collection, now: Long): Double {
        val weekAgo = now - TimeUnit.DAYS.toMillis(7)
        val recent = collection.eventTimes.count { it > weekAgo }
        val ageDays = (now - collection.createdAtMs).coerceAtLeast(0) / TimeUnit.DAYS.toMillis(1).toDouble()
        return recent * 10 + (collection.copyCount + 2 * collection.listCount) / (ageDays + 2).pow(1.5)
    }

    private fun listContainer(updatedAtMs: Long, list: List<Any>) = mapOf(
        "updatedAtIso" to iso(updatedAtMs), "updatedAtMs" to updatedAtMs, "list" to list
    )

    private fun upsertTag(name: String, mediaCount: Long): Boolean {
        if (name.isBlank() || mediaCount < 0) return false
        val tag = tags[name]
        if (tag == null) {
            tags[name] = Tag(name, mediaCount, mediaCount)
        } else if (tag.mediaCount != mediaCount) {
            tag.mediaCount = mediaCount
        } else {
            return false
        }
        tagsUpdatedAtMs = System.currentTimeMillis()
        return true
    }

    private fun findNameAndMediaCount(json: JSONObject): Pair<String, Long>? {
        val name = json.optString("name")
        val count = json.optJSONObject("edge_hashtag_to_media")?.optLong("count", -1)
            ?: json.optLong("media_count", json.optLong("mediaCount", -1))
        if (name.isNotBlank() && count >= 0) return normalize(name) to count
        return json.keys().asSequence().mapNotNull { json.optJSONObject(it) }
            .firstNotNullOfOrNull { findNameAndMediaCount(it) }
    }

    /** 0 up to 1,000 posts, 0.5 at 10 million, 1 from 100 million, log-linear between. */
    private fun popularity(mediaCount: Long): Double {
        if (mediaCount <= 1_000) return 0.0
        if (mediaCount >= 100_000_000) return 1.0
        val log = log10(mediaCount.toDouble())
        val value = if (log < 7) (log - 3) / 4 / 2 else (log - 7) / 2 + 0.5
        return (value * 10_000).toLong() / 10_000.0
    }

    private fun normalize(tag: String) =
        tag.trim().removePrefix("#").lowercase(Locale.ROOT).filter { it.isLetterOrDigit() || it == '_' }

    private fun iso(ms: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    private fun JSONObject.requireString(key: String): String =
        (opt(key) as? String) ?: throw BadRequest("$key is missing")

    private fun JSONObject.hashtag(key: String): String =
        normalize(requireString(key)).ifBlank { throw BadRequest("$key is blank") }

    private fun JSONObject.strings(key: String): List<String> = optJSONArray(key)?.strings().orEmpty()

    private fun JSONArray.strings(): List<String> = (0 until length()).mapNotNull { opt(it) as? String }

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }

    private fun toJson(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject().also { json -> value.forEach { (k, v) -> json.put(k.toString(), toJson(v)) } }
        is Iterable<*> -> JSONArray().also { json -> value.forEach { json.put(toJson(it)) } }
        else -> value
    }

    private fun error(status: String, message: String): String =
        JSONObject().put("error", JSONObject().put("status", status).put("message", message)).toString()

    // endregion
}

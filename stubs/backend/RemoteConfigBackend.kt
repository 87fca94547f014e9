/*
 * STAND-IN BACKEND, not part of the app: the Remote Config server side for the FirebaseRemoteConfig
 * stand-in (stubs/com/google/firebase/remoteconfig). Serves the parameter template kept in the
 * classpath resource backend/remote_config.json ({"parameters": {"key": "value", ...}}).
 */
package backend

import org.json.JSONObject

object RemoteConfigBackend {
    private const val TEMPLATE = "backend/remote_config.json"

    /** The template's parameters as key to string value, read anew on each fetch. */
    fun fetchTemplate(): Map<String, String> {
        val stream = RemoteConfigBackend::class.java.classLoader?.getResourceAsStream(TEMPLATE)
            ?: throw IllegalStateException("Remote Config template $TEMPLATE is not on the classpath")
        val parameters = JSONObject(stream.bufferedReader().use { it.readText() }).optJSONObject("parameters")
            ?: return emptyMap()
        return parameters.keys().asSequence().associateWith { key ->
            // Non-string values (numbers, booleans, JSON objects) are served as their JSON text.
            val value = parameters.get(key)
            if (value is String) value else value.toString()
        }
    }
}

/*
 * Keeps one instance per session-context class and id. It looks first in an in-memory map, then
 * rebuilds from JSON saved under the same key in a private SharedPreferences file, and creates a
 * new one when nothing is saved.
 */
package lanrozo.app.session

import android.content.Context
import android.content.SharedPreferences
import lanrozo.app.App
import lanrozo.app.session.user.UserContext
import lanrozo.app.util.GeneralKTUtil

// -------------------------
// Session store
// -------------------------
object SessionStore {
    private val prefs: SharedPreferences = App.app.getSharedPreferences("appdataspfm", Context.MODE_PRIVATE)

    /**
     * Declared before userContext because property initializers run in order and
     * getOrCreateContext writes to this map.
     */
    private val contextCache: MutableMap<String, SessionContext> = mutableMapOf()

    val userContext: UserContext = getOrCreateContext(
        UserContext::class.java, "UserContext"
    )

    private fun <T : SessionContext>cacheKey(cl: Class<T>, contextId: String): String = "${cl.name}_${contextId}"

    fun <T : SessionContext> getOrCreateContext(tClass: Class<T>, id: String): T {
        val key = cacheKey(tClass, id)
        val existing = contextCache[key] as? T
        if (existing != null) return existing
        val raw = prefs.getString(key, "")
        // Nothing stored yet: build a fresh context, else restore it from its JSON
        val context = if (raw.isNullOrEmpty()) {
            try {
                // UserContext has only a no-argument constructor, so for it this lookup throws and
                // the catch builds it with newInstance.
                tClass.getDeclaredConstructor(String::class.java).newInstance(id)
            }
            catch (e: Throwable) {
                tClass.newInstance()
            }
        }
        else {
            GeneralKTUtil.gson.fromJson(raw, tClass)
        }

        contextCache[key] = context
        return context
    }

    abstract class SessionContext(private val id: String) {

    }

    init {
        contextCache[cacheKey(UserContext::class.java, "UserContext")] = userContext
    }
}

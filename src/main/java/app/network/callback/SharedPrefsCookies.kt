/*
 * Persists cookies in the given SharedPreferences through the library persistor, with nothing
 * overridden.
 */
package app.network.callback

import android.content.SharedPreferences
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor

class SharedPrefsCookies(sharedPreferences: SharedPreferences) : SharedPrefsCookiePersistor(sharedPreferences) {

	companion object

}

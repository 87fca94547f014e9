/*
 * Tracks app-usage timestamps and an open counter in the "socanalytics" preference file, written
 * in commit mode. Only the first getInstance call builds the object, and that construction sets
 * the install time if none is stored and adds one open, so each process counts a single open.
 */
package dorrarix.app.prefs

import android.content.Context
import androidx.annotation.Keep
import dev.fatihdogan.android.spreferences.SPreferences

@Keep
class SocRatePrefs private constructor(context: Context) :
    SPreferences(context, "socanalytics", SPreferences.SaveMode.COMMIT) {

    internal var installTime: Long by SPreferences.LongPref()
    internal var lastShownTime: Long by SPreferences.LongPref()
    internal var appOpenTimes: Int by SPreferences.IntPref()

    init {
        if (installTime == 0L) {
            // record when the user first installed the app
            installTime = System.currentTimeMillis()
        }

        // The count stops at Int.MAX_VALUE - 1: a stored value of MAX_VALUE - 2 becomes MAX_VALUE
        // - 1 and then stays there, so it never overflows.
        if (appOpenTimes < Int.MAX_VALUE - 1) {
            // record number of times this particular app is opened
            appOpenTimes++
        }
    }

    internal fun setLastShownTime() {
        lastShownTime = System.currentTimeMillis()
    }

    companion object {
        private lateinit var instance: SocRatePrefs

        fun getInstance(context: Context): SocRatePrefs {
            if (!::instance.isInitialized) {
                instance = SocRatePrefs(context)
            }

            return instance
        }
    }
}

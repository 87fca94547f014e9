package lanrozo.app.util

/**
 * Device pixels for the given dp, truncated (AppPreferences.dpToPx).
 */
fun dpToPx(dp: Int): Int = AppPreferences.dpToPx(dp)

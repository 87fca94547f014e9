package lanrozo.app.util

/**
 * How much of a masked tag stays readable (remote config maskedTagVisibleCharsCount).
 */
object TagMaskConfig {
    @JvmStatic
    fun getVisibleCharsCount(): Int = RemoteConfig.getMaskedTagVisibleCharsCount()
}

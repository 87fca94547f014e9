package lanrozo.app.enums

/**
 * value is the string stored in preferences for the chosen theme.
 */
enum class DarkLightModes(private val value: String) {
    /**
     * These strings are saved, so changing one loses users' stored choice.
     */
    DEFAULT("default"),
    LIGHT("light"),
    DARK("dark");

    fun getValue(): String = value
}

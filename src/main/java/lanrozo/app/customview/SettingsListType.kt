package lanrozo.app.customview

/**
 * A section of the settings screen, chosen in XML by its 1-based position (listType attribute of
 * SettingsListView). text and drawableRes head the section; a text of 0 shows it without a header.
 */
enum class SettingsListType(val text: Int, val drawableRes: Int) {
    /**
     * MAIN has position 1. Its text is 0, so it shows without a header.
     */
    MAIN(0, 0)
}

package lanrozo.app.enums

import hashtagmanager.app.R
import lanrozo.app.App

/**
 * How copied tags are laid out: STANDARD on one line in their order, ASCENDING and DESCENDING one
 * per line sorted by length.
 */
enum class CopyHashtagLooks(val value: String, private val titleRes: Int, private val descriptionRes: Int) {
    /**
     * The value strings are stored ids, so renaming one stops a saved choice from matching.
     */
    STANDARD("standard", R.string.look_standard, R.string.look_standard_desc),
    ASCENDING("ascending", R.string.look_ascending, R.string.look_ascending_desc),
    DESCENDING("descending", R.string.look_descending, R.string.look_descending_desc);

    /**
     * Looked up on every access, never cached.
     */
    val title: String
        get() = App.instance.getString(titleRes)

    val description: String
        get() = App.instance.getString(descriptionRes)
}

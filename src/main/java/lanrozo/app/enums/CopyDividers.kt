package lanrozo.app.enums

import hashtagmanager.app.R
import lanrozo.app.App

/**
 * What goes between copied tags. value is the stored id, divider the text put between tags.
 */
enum class CopyDividers(val value: String, val divider: String, private val titleRes: Int, private val descriptionRes: Int) {
    /**
     * value is the stored id, so keep it stable. NOTHING joins tags with no gap, as in #a#b.
     */
    SPACE("space", " ", R.string.divider_space, R.string.divider_space_desc),
    COMMA("comma", ",", R.string.divider_comma, R.string.divider_comma_desc),
    NOTHING("nothing", "", R.string.divider_nothing, R.string.divider_nothing_desc),
    DOT("dot", "•", R.string.divider_dot, R.string.divider_dot_desc),
    PIPE("pipe", "|", R.string.divider_pipe, R.string.divider_pipe_desc);

    /**
     * Read through App.instance on each access, so the app must already be created.
     */
    val title: String
        get() = App.instance.getString(titleRes)

    val description: String
        get() = App.instance.getString(descriptionRes)
}

/*
 * Input for the tag pool dialog: tags, ban-check mode, banned tags.
 */
package lanrozo.app.fragments.dialogs

data class TagPoolInitData (val tags_: List<String>,
                       val banModeEnabled: Boolean = false,
                       val bannedTags: List<String> = listOf<String>())

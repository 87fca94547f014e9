/*
 * Toolbar modes keyed by a string type; no mode overrides the default toolbar view id.
 */
package lanrozo.app.enums

import hashtagmanager.app.R

enum class ToolbarMode(val type: String, val toolbarId: Int = R.id.toolbar) {
    TITLE("title"),
    TITLE_CENTERED("title_center"),
    MAIN_PAGE("main"),
    WEB_VIEW("web_view"),
    NONE("none")
}

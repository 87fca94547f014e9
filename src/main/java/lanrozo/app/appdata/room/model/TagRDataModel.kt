/*
 * Wraps a single tag string, which defaults to empty.
 */
package lanrozo.app.appdata.room.model

data class TagRDataModel(
    val tag: String = ""
)

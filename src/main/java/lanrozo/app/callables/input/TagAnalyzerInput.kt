/*
 * Builds the input for analyzing hashtags. The list and the flag are both signed after the base
 * fields and serialize as, for example, [a,b] and true.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
class TagAnalyzerInput(
    val hashtags: List<String>,
    val allowClientRetrieval: Boolean,
) : BaseInput() {

    override fun fieldsToHash(): List<String> {
        return super.fieldsToHash() + listOf("hashtags", "allowClientRetrieval")
    }

    override fun manualMap(): MutableMap<String, Any?> {
        return super.manualMap().apply {
            this["hashtags"] = hashtags
            this["allowClientRetrieval"] = allowClientRetrieval
        }
    }
}

/*
 * Pairs one hashtag string with a Double popularity as a BaseOutput.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagAnalyzeInfoOutput(val hashtag: String, val popularity: Double) : BaseOutput()

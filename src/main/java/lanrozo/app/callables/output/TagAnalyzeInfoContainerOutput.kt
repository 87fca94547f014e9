/*
 * Groups several entries, each a hashtag with its popularity, into one result.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagAnalyzeInfoContainerOutput(val analyzeInfos: List<TagAnalyzeInfoOutput>) : BaseOutput()

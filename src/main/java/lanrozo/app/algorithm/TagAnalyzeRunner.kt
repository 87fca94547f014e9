/*
 * Sends a list of hashtags to a remote analysis callable and stores the popularity returned for
 * each tag in the local Room database. analyze() passes the list to analyzeServer, which trims it
 * for users without billing access or a free analyze action, waits for the callable, and then
 * hands its output to saveAnalyzeInfos. The pair that analyzeServer returns is dropped by analyze.
 */
package lanrozo.app.algorithm

import lanrozo.app.App
import lanrozo.app.appdata.room.tables.TagAnalysisREntity
import lanrozo.app.billing.BillingHelper
import lanrozo.app.callables.CallableServices
import lanrozo.app.callables.input.TagAnalyzerInput
import lanrozo.app.callables.output.TagAnalyzeInfoContainerOutput
import lanrozo.app.enums.EUserActions
import lanrozo.app.util.RemoteConfig
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.util.extensions.slice

class TagAnalyzeRunner(private val hashtagList: List<String>) : BaseModel() {
    suspend fun analyze() {
        analyzeServer(hashtagList)
    }

    /**
     * Returns Pair(1, null) only after both the call and the save finish; an exception from either
     * is not caught here and reaches the caller instead of filling the pair's second slot.
     */
    private suspend fun analyzeServer(hashtagList: List<String>): Pair<Int, Throwable?> {
        hashtagList.let {
            // Free users only get a limited number of tags analyzed
            val trimmedList = if (BillingHelper.isAvailable() || EUserActions.ANALYZE.isFree()) {
                it
            } else {
                it.slice(0, RemoteConfig.getMaxVisibleTagForFreeUsers())
            }
            val result = CallableServices.callHashtagAnalyze(TagAnalyzerInput(trimmedList, false))
            saveAnalyzeInfos(result)
            return Pair(1, null)
        }
    }

    private suspend fun saveAnalyzeInfos(analyzeInfoContainer: TagAnalyzeInfoContainerOutput) {
        // Each analyze info becomes one entity: the normalized tag fills the first two fields,
        // then the popularity, then the normalized tag's length, so a six-character normalized tag
        // stores 6.
        App.instance.appDatabase.getTagAnalysisDao().insertAll(analyzeInfoContainer.analyzeInfos.map { analyzeInfo ->
            TagAnalysisREntity(
                analyzeInfo.hashtag.normalizeTag(),
                analyzeInfo.hashtag.normalizeTag(),
                analyzeInfo.popularity,
                analyzeInfo.hashtag.normalizeTag().length
            )
        })
    }
}

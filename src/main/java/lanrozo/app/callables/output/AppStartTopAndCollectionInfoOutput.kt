package lanrozo.app.callables.output

import androidx.annotation.Keep
import lanrozo.app.models.PresetHashtags

/**
 * What the app shows at start: the top and trending tags, the top, trending and new collections
 * (each list with its update time), how many posts were analyzed, and the preset categories.
 */
@Keep
data class AppStartTopAndCollectionInfoOutput(
    val topTags: ListContainer<TopTagsOutput>,
    val trendingTags: ListContainer<TrendingTagsOutput>,
    val topCollections: ListContainer<CollectionsInfoOutput>,
    val trendingCollections: ListContainer<CollectionsInfoOutput>,
    val newCollections: ListContainer<CollectionsInfoOutput>,
    val mediaCount: Long = 0L,
    val presets: PresetHashtags? = null
) : BaseOutput() {

    /**
     * The preset categories in a new random order on each call, so each start shows them
     * differently.
     */
    fun getPresetsRandomOrdered(): PresetHashtags =
        PresetHashtags(presets?.categories.orEmpty().shuffled())
}

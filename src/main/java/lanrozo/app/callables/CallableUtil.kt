/*
 * Connects remote data calls to local storage and preferences. One path throttles hashtag actions.
 * It compares two stored times against two remote-configured minimum gaps: the last send time per
 * event kept in AppPreferences, and the newest log row for the same action id. The other path
 * fetches the app-start bundle of tags, collections, counts and presets. It turns each part into
 * DataCacheEntity rows, swaps them into the data cache in one DAO call, and then stamps the cache
 * time that later calls use to skip refetching.
 */
package lanrozo.app.callables

import dravirio.soc.src.AppComponents
import lanrozo.app.App
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.callables.input.HashtagSetActionInput
import lanrozo.app.models.TopTagsModel
import lanrozo.app.models.TopTrendCollectionsModel
import lanrozo.app.models.TrendingTagsModel
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.RemoteConfigParam
import java.util.concurrent.TimeUnit

object CallableUtil {
    /**
     * Returns false while either cooldown is still running; it only reads stored times and records
     * nothing itself.
     */
    suspend fun checkIfActionInputCanBeProcessed(input: HashtagSetActionInput): Boolean {
        val lastHashtagActionTime = AppPreferences.getLastHashtagActionSentTime(input.event)
        // Blocks when the last send for this event falls inside the window: with a 30 s minimum
        // and a send 12 s ago, the stored time is greater than now minus 30000 ms, so the result
        // is false.
        if (lastHashtagActionTime > System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(RemoteConfigParam.HashtagActionMinSeconds.instance.value.toLong())) return false
        val latestByObject1 = App.app.appDatabase.getLogDao().getLatestByObject1(input.generateActionId())
        // With no log row for this action id the time becomes 0, which is never inside the window,
        // so only the per-event check can block.
        val latestByObject1CreationTime = latestByObject1?.creationTime ?: 0L
        if (latestByObject1CreationTime > System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(RemoteConfigParam.HashtagSameActionMinSeconds.instance.value.toLong())) return false
        return true
    }

    /**
     * With forceRefresh false, the call returns early while the cached data is still fresh.
     */
    suspend fun getAndSaveAppInitialData(forceRefresh: Boolean) {
        if (!forceRefresh) {
            // Freshness check: with a 3600 s expiration and a cache written 1000 s ago, 1,000,000
            // ms is under 3,600,000 ms, so nothing is fetched.
            if (System.currentTimeMillis() - AppPreferences.getAppStartCachedLastTime() < TimeUnit.SECONDS.toMillis(RemoteConfigParam.CachedTagInfoExpirationSeconds.instance.value.toLong())) return
        }
        // A null response ends the call before any delete, leaving the old cache and its timestamp
        // untouched.
        val data = CallableServices.callAppStartTagAndCollectionInfo() ?: return
        // Each list keeps server order: the index is stored both in the row's order column and in
        // the serialized model, so the first item gets order 0.
        val topTags = data.topTags.list.mapIndexed { index, it ->
            DataCacheEntity(
                type = DataCacheEntityTypeRM.TOP_TAGS,
                data = GeneralKTUtil.gson.toJson(TopTagsModel(it.tag, it.popularity, index)),
                order = index
            )
        }
        val trendingTags = data.trendingTags.list.mapIndexed { index, it ->
            DataCacheEntity(
                type = DataCacheEntityTypeRM.TRENDING_TAGS,
                data = GeneralKTUtil.gson.toJson(TrendingTagsModel(it.tag, it.trend, it.popularity, index)),
                order = index
            )
        }
        val topCollections = data.topCollections.list.mapIndexed { index, it ->
            DataCacheEntity(
                type = DataCacheEntityTypeRM.TOP_COLLECTIONS,
                data = GeneralKTUtil.gson.toJson(TopTrendCollectionsModel(it.tags, it.copyCount, it.listCount, index)),
                order = index
            )
        }
        val trendingCollections = data.trendingCollections.list.mapIndexed { index, it ->
            DataCacheEntity(
                type = DataCacheEntityTypeRM.TRENDING_COLLECTIONS,
                data = GeneralKTUtil.gson.toJson(TopTrendCollectionsModel(it.tags, it.copyCount, it.listCount, index)),
                order = index
            )
        }
        val newCollections = data.newCollections.list.mapIndexed { index, it ->
            DataCacheEntity(
                type = DataCacheEntityTypeRM.NEW_COLLECTIONS,
                data = GeneralKTUtil.gson.toJson(TopTrendCollectionsModel(it.tags, it.copyCount, it.listCount, index)),
                order = index
            )
        }
        // The five update-time rows and the posts-analyzed row each carry their value as a string
        // in object1, with empty data and order 0, one row per type.
        val topTagsLastUpdateTime = DataCacheEntity(
            type = DataCacheEntityTypeRM.TOP_TAGS_UPDATE_TIME,
            data = "",
            order = 0,
            object1 = data.topTags.updatedAtMs.toString()
        )
        val trendTagsLastUpdateTime = DataCacheEntity(
            type = DataCacheEntityTypeRM.TREND_TAGS_UPDATE_TIME,
            data = "",
            order = 0,
            object1 = data.trendingTags.updatedAtMs.toString()
        )
        val topCollectionsLastUpdateTime = DataCacheEntity(
            type = DataCacheEntityTypeRM.TOP_COLLECTIONS_UPDATE_TIME,
            data = "",
            order = 0,
            object1 = data.topCollections.updatedAtMs.toString()
        )
        val trendCollectionsLastUpdateTime = DataCacheEntity(
            type = DataCacheEntityTypeRM.TREND_COLLECTIONS_UPDATE_TIME,
            data = "",
            order = 0,
            object1 = data.trendingCollections.updatedAtMs.toString()
        )
        val newCollectionsLastUpdateTime = DataCacheEntity(
            type = DataCacheEntityTypeRM.NEW_COLLECTIONS_UPDATE_TIME,
            data = "",
            order = 0,
            object1 = data.newCollections.updatedAtMs.toString()
        )
        val postsAnalyzedInReadableFormat = DataCacheEntity(
            type = DataCacheEntityTypeRM.POSTS_ANALYZED,
            data = "",
            order = 0,
            object1 = data.mediaCount.toString()
        )
        val presets = DataCacheEntity(
            type = DataCacheEntityTypeRM.PRESETS,
            data = GeneralKTUtil.gson.toJson(data.getPresetsRandomOrdered()),
            order = 0
        )
        // Images for the preset categories are handed to the preloader before the database write.
        val categoryImages = data.getPresetsRandomOrdered().categories.map { it.image }
        AppComponents.preloadImages(categoryImages, App.app)
        // Lists the same twelve types as the rows built above and is passed to deleteAndUpdate
        // together with them.
        val itemToClean = listOf(
            DataCacheEntityTypeRM.TOP_TAGS,
            DataCacheEntityTypeRM.TRENDING_TAGS,
            DataCacheEntityTypeRM.TOP_COLLECTIONS,
            DataCacheEntityTypeRM.TRENDING_COLLECTIONS,
            DataCacheEntityTypeRM.NEW_COLLECTIONS,
            DataCacheEntityTypeRM.TOP_TAGS_UPDATE_TIME,
            DataCacheEntityTypeRM.TREND_TAGS_UPDATE_TIME,
            DataCacheEntityTypeRM.TOP_COLLECTIONS_UPDATE_TIME,
            DataCacheEntityTypeRM.TREND_COLLECTIONS_UPDATE_TIME,
            DataCacheEntityTypeRM.NEW_COLLECTIONS_UPDATE_TIME,
            DataCacheEntityTypeRM.POSTS_ANALYZED,
            DataCacheEntityTypeRM.PRESETS
        )
        // Flattens the five ranked lists and the seven single rows into one list, so an empty
        // server list simply contributes no rows.
        val itemsToUpsert = listOf(
            topTags,
            trendingTags,
            topCollections,
            trendingCollections,
            newCollections,
            listOf(
                topTagsLastUpdateTime,
                trendTagsLastUpdateTime,
                topCollectionsLastUpdateTime,
                trendCollectionsLastUpdateTime,
                newCollectionsLastUpdateTime,
                postsAnalyzedInReadableFormat,
                presets
            )
        ).flatten()
        App.app.appDatabase.dataCacheDao().deleteAndUpdate(itemToClean, itemsToUpsert)
        // The cache time is stamped only after the DAO call returns, so an exception there leaves
        // the old time and the next non-forced call fetches again.
        AppPreferences.setAppStartCacheTime(System.currentTimeMillis())
    }
}

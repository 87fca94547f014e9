/*
 * Fetches hashtags related to one starting tag from a remote callable, turns them into a history
 * tag set, saves that set and returns it together with the returned collections. Each step runs
 * inside its own runCatching. If the call or the building step fails, the error goes to
 * Crashlytics and run returns null. If the database insert fails, the error is only recorded and
 * the model is still returned.
 */
package lanrozo.app.algorithm

import com.google.firebase.crashlytics.FirebaseCrashlytics
import lanrozo.app.App
import lanrozo.app.appdata.room.model.TagRDataModel
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.callables.CallableServices
import lanrozo.app.callables.input.TagFinderInput
import lanrozo.app.models.TagFinderResultModel
import lanrozo.app.util.extensions.normalizeTag

class TagFindRunner(private val initialHashtag: String) : BaseModel() {
    suspend fun run(): TagFinderResultModel? {
        val output = kotlin.runCatching {
            CallableServices.callHashtagFind(TagFinderInput(initialHashtag))
        }.getOrElse {
            FirebaseCrashlytics.getInstance().recordException(it)
            return null
        }
        val model = kotlin.runCatching {
            // Tags are normalized one at a time and wrapped in TagRDataModel, but the set's own
            // key uses initialHashtag exactly as given, without normalizing it; joinTags stores
            // the combined form of the same list.
            output.hashtags.map { it.normalizeTag() }.map { TagRDataModel(it) }
                .let { TagSetREntity(initialHashtag, ETagSetSource.APP_CREATED, ETagSetType.HISTORY,
                    it, TagSetREntity.joinTags(it))
                }.let { TagFinderResultModel(it, output.collections) }
        }.getOrElse {
            FirebaseCrashlytics.getInstance().recordException(it)
            return null
        }
        // An insert failure does not throw away the result, so the caller still receives the found
        // tags even when the history entry was not saved.
        kotlin.runCatching {
            App.instance.appDatabase.tagSetDao().insert(model.tagEntity)
        }.onFailure {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
        return model
    }
}

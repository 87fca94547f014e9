/*
 * Describes a user action on a hashtag set. create builds it from a tag collection view's data,
 * cleaning each tag. The instance is then sent as a map, with enums written as their string codes,
 * or stored as a log row keyed by a derived action id. The pro flag is read from BillingHelper
 * when the instance is built.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep
import lanrozo.app.appdata.room.tables.LogTypeRM
import lanrozo.app.appdata.room.tables.LogsREntity
import lanrozo.app.billing.BillingHelper
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.util.extensions.removeDiaz

@Keep
class HashtagSetActionInput(
    val event: HashtagSetActionType,
    private val source: HashtagSetCurrentPlace,
    private val collection: HashtagSetActionCollectionInput,
    private val isProAvailable: Boolean = BillingHelper.isAvailable()
): BaseInput() {
    companion object {
        fun create(data: ViewTagCollectionData, actionType: HashtagSetActionType): HashtagSetActionInput {
            return HashtagSetActionInput(
                event = actionType,
                source = HashtagSetCurrentPlace.fromTagPlace(data.currentPlace),
                collection = HashtagSetActionCollectionInput(
                    hashtags = data.list
                        .filter {
                            // The action type is the same for every element, so for any type other
                            // than ADD_TO_LIST or CREATE the hashtags list comes out empty. Blank
                            // tags are always dropped.
                            it.tag.isNotBlank() &&
                                    (actionType == HashtagSetActionType.ADD_TO_LIST || actionType == HashtagSetActionType.CREATE)
                        }
                        .map { it.tagWithoutDiaz.normalizeTag() },
                    unselectedHashtags = listOf(),
                    source = data.source.let { HashtagSetActionSource.fromTagSetSource(it) },
                    originalHashtags = if (data.originalTagString.isNullOrBlank()) {
                        data.list
                            .filter {
                                it.tag.isNotBlank()
                            }
                            .map { it.tagWithoutDiaz.normalizeTag() }
                    } else {
                        data.originalTagString
                            .split("#")
                            .filter { it.isNotBlank() }
                            .map { it.removeDiaz().normalizeTag() }
                    }
                ),
            )
        }
    }
    override fun fieldsToHash(): List<String> {
        return super.fieldsToHash().plus(listOf(
            "event",
            "source",
            "isProAvailable",
            "collection"
        ))
    }

    fun generateActionId(): String {
        val stringTags = collection.hashtags
            .map {
                it.removeDiaz().normalizeTag()
            }
        // The cleaned list's hash is joined with the event's action code and the result is hashed
        // again. The same tags in the same order with the same event give the same id, which may
        // start with a minus sign.
        return "${stringTags.hashCode()}_${event.action}".hashCode().toString()
    }

    override fun manualMap(): MutableMap<String, Any?> {
        return super.manualMap().apply {
            put("event", event.action)
            put("source", source.type)
            put("isProAvailable", isProAvailable)
            put("collection", mapOf(
                "hashtags" to collection.hashtags,
                "unselectedHashtags" to collection.unselectedHashtags,
                "source" to collection.source.type,
                "originalHashtags" to collection.originalHashtags
            ))
        }
    }

    fun mapToLogsREntity() = LogsREntity(
        type = LogTypeRM.HASHTAG_ACTION,
        object1 = generateActionId()
    )
}

/*
 * Maps the stored tag-set source to the string code sent with hashtag actions; each constant keeps
 * its code in type. fromTagSetSource is a when expression covering every stored value plus null,
 * so a stored value without a branch here fails to compile.
 */
package lanrozo.app.callables.input

import lanrozo.app.appdata.room.tables.ETagSetSource

enum class HashtagSetActionSource(val type: String) {
    APP_CREATED("create"),
    USER_CREATED("manual"),
    PRESET("preset"),
    ADVANCE_CREATED("advancedCreate"),
    TOP_COLLECTIONS("popular"),
    TRENDING_COLLECTIONS("trending"),
    NEW_COLLECTIONS("new"),
    RELATED_CREATEDS("relatedCreated"),
    RELATED_SEARCH("relatedSearch"),
    TAG_POOL("tagPool"),
    BAN_CHECK("banCheck");

    companion object {
        fun fromTagSetSource(source: ETagSetSource?): HashtagSetActionSource {
            return when (source) {
                // A null source is reported as APP_CREATED, the same as an explicit app-created
                // source.
                ETagSetSource.APP_CREATED, null -> APP_CREATED
                ETagSetSource.USER_CREATED -> USER_CREATED
                ETagSetSource.PRESET -> PRESET
                ETagSetSource.ADVANCE_CREATED -> ADVANCE_CREATED
                ETagSetSource.TOP_COLLECTIONS -> TOP_COLLECTIONS
                ETagSetSource.TRENDING_COLLECTIONS -> TRENDING_COLLECTIONS
                ETagSetSource.NEW_COLLECTIONS -> NEW_COLLECTIONS
                ETagSetSource.RELATED_SEARCH -> RELATED_SEARCH
                ETagSetSource.RELATED_CREATE -> RELATED_CREATEDS
                ETagSetSource.TAG_POOL -> TAG_POOL
                ETagSetSource.BAN_CHECKER -> BAN_CHECK
            }
        }
    }
}

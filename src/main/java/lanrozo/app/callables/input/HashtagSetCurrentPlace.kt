/*
 * Turns a stored ETagPlace into the place value whose type string names where a hashtag set is
 * being used; for example, TOP_COLLECTIONS carries "popular".
 */
package lanrozo.app.callables.input

import lanrozo.app.appdata.room.tables.ETagPlace

enum class HashtagSetCurrentPlace(
    val type: String,
) {
    MY_LIST("myList"),
    HISTORY("history"),
    PRESET("preset"),
    ANALYZE("analyze"),
    CREATE("create"),
    ADVANCE_CREATE("advancedCreate"),
    TOP_COLLECTIONS("popular"),
    TRENDING_COLLECIONS("trending"),
    NEW_COLLECTIONS("new"),
    RELATED_CREATEDS("relatedCreated"),
    RELATED_SEARCH("relatedSearch"),
    TAG_POOL("tagPool"),
    BAN_CHECK("banCheck"), ;

    companion object {
        /**
         * A null place falls back to MY_LIST, and EDIT and CREATED_RESULT both map to CREATE.
         * Because the when is returned as a value, it must cover every ETagPlace entry, so adding
         * an entry there fails to compile until it is mapped here.
         */
        fun fromTagPlace(place: ETagPlace?): HashtagSetCurrentPlace {
            return when (place) {
                null, ETagPlace.MY_LIST -> MY_LIST
                ETagPlace.HISTORY -> HISTORY
                ETagPlace.PRESET -> PRESET
                ETagPlace.EDIT, ETagPlace.CREATED_RESULT -> CREATE
                ETagPlace.ANALYZE -> ANALYZE
                ETagPlace.ADVANCE_CREATE -> ADVANCE_CREATE
                ETagPlace.TOP_COLLECTIONS -> TOP_COLLECTIONS
                ETagPlace.TRENDING_COLLECTIONS -> TRENDING_COLLECIONS
                ETagPlace.NEW_COLLECTIONS -> NEW_COLLECTIONS
                ETagPlace.RELATED_CREATEDS -> RELATED_CREATEDS
                ETagPlace.RELATED_SEARCH -> RELATED_SEARCH
                ETagPlace.TAG_POOL -> TAG_POOL
                ETagPlace.BAN_CHECKER -> BAN_CHECK
            }
        }
    }
}

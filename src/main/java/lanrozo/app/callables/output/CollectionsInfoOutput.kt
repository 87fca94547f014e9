package lanrozo.app.callables.output

/**
 * A collection as the top, trending and new lists keep it: the same tags, copy count and list
 * count (with the id and title made from the tags) as a related collection.
 */
typealias CollectionsInfoOutput = RelatedCollectionsTagData

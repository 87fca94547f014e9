/*
 * Lists related collections from a search as rows, each filled into a TagCollectionView. Each row
 * gets the related-search source and place, the collection id as source stamp, and copy, save and
 * analyze user actions. The highlight tag, passed to every row, and the list itself are fields
 * read at bind time. setRelatedCollections refreshes all rows, while setHighlightTag does not.
 */
package lanrozo.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.callables.output.RelatedCollectionsTagData
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions

class SearchResultsAdapter(
    private val activity: BaseActivity,
    private var relatedCollections: List<RelatedCollectionsTagData>,
    private var highlightTag: String?)
    : RecyclerView.Adapter<SearchResultsAdapter.RelatedCollectionViewHolder>() {

    /**
     * Returns null rather than throwing when the position is outside the current list.
     */
    private fun getCollectionAt(position: Int): RelatedCollectionsTagData? = relatedCollections.getOrNull(position)

    override fun getItemCount(): Int {
        return relatedCollections.size
    }

    override fun onBindViewHolder(holder: RelatedCollectionViewHolder, position: Int) {
        val tags = getCollectionAt(position)
        // When no collection exists at this position, the holder is left as it was, so a recycled
        // row would keep its earlier content.
        if (tags != null) {
            holder.tagCollectionView.setData(
                ViewTagCollectionData(
                    categoryTitle = tags.title,
                    tagData = tags.tags.map { ViewTagData(it) },
                    listActions = listOf(TagListActions.ADD_TO_LIST, TagListActions.ANALYZE, TagListActions.COPY),
                    source = ETagSetSource.RELATED_SEARCH,
                    setPlace = ETagPlace.RELATED_SEARCH,
                    sourceStamp = tags.id
                ),
                listOf(EUserActions.COPY_RELATED_COLLECTION, EUserActions.SAVE_RELATED_SEARCH, EUserActions.ANALYZE),
                highlightTag = highlightTag
            )
            // Copy and list counts come from the collection data and are passed on each bind after
            // setData.
            holder.tagCollectionView.updateCounts(tags.copyCount, tags.listCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedCollectionViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_collection_list, parent, false)

        return RelatedCollectionViewHolder(view)
    }

    fun setRelatedCollections(data: List<RelatedCollectionsTagData>) {
        relatedCollections = data
        notifyDataSetChanged()
    }

    /**
     * No notify call is made, so only rows bound afterwards get the new highlight.
     */
    fun setHighlightTag(tag: String?) {
        highlightTag = tag
    }

    /**
     * The tag collection view is looked up once per holder and reused on every bind.
     */
    inner class RelatedCollectionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val rootView = v
        val tagCollectionView = v.findViewById<TagCollectionView>(R.id.tag_collection)
    }
}

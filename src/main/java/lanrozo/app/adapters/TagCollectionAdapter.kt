/*
 * Shows collections as TagCollectionView rows. Each row is bound with the collection's title, tags
 * and id, a fixed set of list actions and user actions, and the adapter's source and place.
 * setCollections replaces the whole list and refreshes every row; binding then reads the row's
 * collection and pushes its copy and list counts.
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
import lanrozo.app.callables.output.CollectionsInfoOutput
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions

class TagCollectionAdapter(private val baseActivity: BaseActivity,
                           private val source: ETagSetSource,
                           private val place: ETagPlace)
    : RecyclerView.Adapter<TagCollectionAdapter.TagCollectionViewHolder>() {

    /**
     * Starts empty, so nothing is shown until setCollections is called.
     */
    private var collections: List<CollectionsInfoOutput> = listOf()

    /**
     * Returns null instead of throwing for a position outside the list, and onBindViewHolder then
     * leaves the holder as it was.
     */
    private fun getCollection(i: Int) = collections.getOrNull(i)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagCollectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_collection_list, parent, false)
        return TagCollectionViewHolder(view)
    }

    fun setCollections(data: List<CollectionsInfoOutput>) {
        this.collections = data
        notifyDataSetChanged()
    }

    override fun getItemCount() = collections.size

    override fun onBindViewHolder(holder: TagCollectionViewHolder, position: Int) {
        getCollection(position)?.let {
            // Each tag is wrapped in a new ViewTagData inside a new mutable list, so the view gets
            // its own list rather than the collection's tags list.
            holder.getTagCollectionView().bind(
                    ViewTagCollectionData(it.title, it.tags.map { v -> ViewTagData(v) }.toMutableList(), listOf(TagListActions.ADD_TO_LIST, TagListActions.ANALYZE, TagListActions.COPY), source, place = place, id = it.id),
                    listOf(EUserActions.COPY_TOP_LIST, EUserActions.SAVE_TOP_LIST, EUserActions.ANALYZE))
            // Counts are set after the data, so bind does not overwrite them.
            holder.getTagCollectionView().updateCounts(it.copyCount, it.listCount)
        }
    }

    inner class TagCollectionViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        private val tagCollectionView: TagCollectionView = rootView.findViewById(R.id.tag_collection)

        fun getTagCollectionView(): TagCollectionView {
            return tagCollectionView
        }
    }
}

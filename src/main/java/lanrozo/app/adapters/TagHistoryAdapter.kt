/*
 * Shows saved tag sets as a paged RecyclerView list, where each row is a TagCollectionView filled
 * from one TagSetREntity. DiffUtil treats two sets as the same item by setId, and as unchanged by
 * title plus ordered tag text, so only changed rows rebind. The adapter holds a selected tag and
 * passes it into every row it binds.
 */
package lanrozo.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions

class TagHistoryAdapter(private val activity: BaseActivity,
                        private var selectedTag: String? = null) :
    PagedListAdapter<TagSetREntity, TagHistoryAdapter.HistoryViewHolder>(DIFF_CALLBACK) {

    companion object {
        // Comparator for efficient item comparison
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TagSetREntity>() {
            // Identity is setId alone, so an edited set keeps its row and is then checked by
            // areContentsTheSame.
            override fun areItemsTheSame(oldItem: TagSetREntity, newItem: TagSetREntity): Boolean {
                return oldItem.setId == newItem.setId
            }

            // Source and any other tag fields are ignored, so a change to those alone does not
            // rebind the row.
            override fun areContentsTheSame(oldItem: TagSetREntity, newItem: TagSetREntity): Boolean {
                // Compare the title and every tag in order
                return oldItem.title == newItem.title &&
                       oldItem.tags.size == newItem.tags.size &&
                       oldItem.tags.indices.all { oldItem.tags[it].tag == newItem.tags[it].tag }
            }
        }
    }

    /**
     * A paging placeholder with no loaded item yields 0.
     */
    override fun getItemId(position: Int): Long {
        // Provide stable IDs using setId hashcode
        return getItem(position)?.setId?.hashCode()?.toLong() ?: 0L
    }

    inner class HistoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private var view = v
        private var tagCollection: TagCollectionView = v.findViewById(R.id.tag_collection)

        fun getTagCollection(): TagCollectionView {
            return tagCollection
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        // The parent is passed only for layout params; RecyclerView attaches the view itself.
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_my_tag_list_view, parent, false)
        return HistoryViewHolder(v)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val tagSet = getItem(position)

        // Placeholders for pages not yet loaded are null and are skipped.
        tagSet?.let {
            // The row is marked as HISTORY and gets the add-to-list, analyze and copy list
            // actions. Its tag string is the stored one or one built from the tags.
            holder.getTagCollection().setData(ViewTagCollectionData(
                    it.title,
                    it.tags.map { ViewTagData(it.tag) }.toMutableList(),
                    listOf(TagListActions.ADD_TO_LIST,
                           TagListActions.ANALYZE,
                           TagListActions.COPY),
                    it.source,
                    place = ETagPlace.HISTORY,
                    tagString = it.getTagStringOrBuild()), listOf(EUserActions.COPY_HISTORY,
                                                         EUserActions.SAVE_HISTORY,
                                                         EUserActions.ANALYZE),
                                                         selectedTag = selectedTag)
        }
    }

    /**
     * Only stores the value; rows already bound keep the old selection until they are rebound.
     */
    fun setSelectedTag(selectedTag: String?) {
        this.selectedTag = selectedTag
    }
}

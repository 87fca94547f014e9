/*
 * Pages the user's saved tag sets into a list and draws each one through a TagCollectionView, with
 * edit, analyze and copy actions for the MY_LIST place. DIFF_CALLBACK lets paged list updates
 * rebind only the sets whose title or tag sequence changed. The current search query is passed to
 * every bind, so after setQuery the rows must be rebound for the new query to show.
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

class TagListAdapter(private val baseActivity: BaseActivity, private var query: String? = null) :
    PagedListAdapter<TagSetREntity, TagListAdapter.TagListViewHolder>(DIFF_CALLBACK) {

    fun setQuery(query: String?){
        // This triggers no refresh, so rows bound earlier keep the old query.
        this.query = query
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagListViewHolder {
        return TagListViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_my_tag_list_view, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TagListViewHolder, position: Int) {
        // A null item, such as a placeholder that has not loaded yet, leaves the row as it was.
        getItem(position)?.let {
            val list = it.tags.map {
                ViewTagData(it.tag)
            }.toList()
            holder.tagCollection.bind(ViewTagCollectionData(it.title, list, listOf(
                    TagListActions.EDIT,
                    TagListActions.ANALYZE,
                    TagListActions.COPY
            ), it.source, it.setId, false, ETagPlace.MY_LIST, it.getTagStringOrBuild()),
                    listOf(EUserActions.COPY_SAVED, EUserActions.ANALYZE), false, query)
        }
    }

    /**
     * The id comes from the hash of setId. Sets without a setId, and items not yet loaded, all get
     * 0.
     */
    override fun getItemId(position: Int): Long {
        if (getItem(position)?.setId != null) {
            return getItem(position)?.setId.hashCode().toLong()
        }
        return 0
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TagSetREntity>() {

            override fun areItemsTheSame(oldItem: TagSetREntity, newItem: TagSetREntity): Boolean {
                return oldItem.setId == newItem.setId
            }

            override fun areContentsTheSame(oldItem: TagSetREntity, newItem: TagSetREntity): Boolean {
                // Only the title and the ordered tag strings are compared. Tags [a, b] against [b,
                // a] count as changed, while a change to source alone does not rebind the row.
                if (oldItem.title != newItem.title) {
                    return false
                }
                if (oldItem.tags.size != newItem.tags.size) {
                    return false
                }
                for (i in 0 until oldItem.tags.size) {
                    if (oldItem.tags[i].tag != newItem.tags[i].tag) {
                        return false
                    }
                }
                return true
            }
        }
    }

    class TagListViewHolder(private val view: View) :
            RecyclerView.ViewHolder(view) {
        val tagCollection: TagCollectionView = view.findViewById<TagCollectionView>(R.id.tag_collection)
    }
}

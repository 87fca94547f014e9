/*
 * Shows the result of a created tag set, followed by its related collections, in a single
 * RecyclerView. Position 0 is a head row built from the input's tag entity, and position n above 0
 * shows relatedCollections[n - 1], so the item count is always one more than the list size. Head
 * and related rows share one layout and one view type, and each bind toggles which part is
 * visible. A dimmed flag fades the related rows and the head's more-tags text, and the head's
 * measured height is stored in headHeight after a delay.
 */
package lanrozo.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.activities.tagview.TagsResultViewActivityInput
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.callables.output.RelatedCollectionsTagData
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions
import lanrozo.app.util.extensions.toTagName

class TagResultAdapter(private val activity: BaseActivity,
                       private val input: TagsResultViewActivityInput
) : RecyclerView.Adapter<TagResultAdapter.TagResultViewHolder>() {

    private var relatedCollections = input.tagCollections

    private val tagEntity = input.tagEntity

    /**
     * This is the entity's first tag as a tag name, or null when it has no tags, and every related
     * row is highlighted with it.
     */
    private val headTag = if (tagEntity.tags.isNotEmpty()) {
        tagEntity.tags[0].tag.toTagName()
    } else {
        null
    }

    /**
     * Stays 0 until 400 ms after the head row is first bound, then holds the head collection
     * view's height in pixels.
     */
    var headHeight = 0
        private set

    /**
     * Starts true, so related rows show at 0.3 alpha until setDimmed(false) is called.
     */
    private var dimmed = true

    private fun bindHeadCollection(holder: TagResultViewHolder) {
        holder.historyText.visibility = View.GONE

        holder.headCollectionView.setData(
            ViewTagCollectionData(
                categoryTitle = tagEntity.title,
                tagData = tagEntity.tags.map { ViewTagData(it.tag) },
                listActions = listOf(TagListActions.ADD_TO_LIST, TagListActions.ANALYZE, TagListActions.COPY),
                source = tagEntity.source,
                setId = tagEntity.setId,
                false,
                setPlace = ETagPlace.CREATED_RESULT,
                sourceStamp = tagEntity.getTagStringOrBuild()
            ),
            listOf(EUserActions.COPY_CREATED, EUserActions.SAVE_CREATED, EUserActions.ANALYZE)
        )

        // The no-data layout sits inside the head row, so it is shown there only when there are no
        // related collections.
        if (relatedCollections.isEmpty()) {
            holder.noDataLayout.visibility = View.VISIBLE
        } else {
            holder.noDataLayout.visibility = View.GONE
        }

        // Measure the head collection once it has been laid out
        holder.headCollectionView.postDelayed({
            // Runs after each bind of the head row, so headHeight follows the latest layout.
            recordHeadHeight(holder)
        }, 400)


        holder.historyText.visibility = View.VISIBLE

        val tags = tagEntity.tags
        // With no tags the more-tags text is not set here, so a recycled holder keeps whatever
        // text it had before.
        if (tags.isNotEmpty()) {
            val firstTag = tags[0].tag.toTagName()
            holder.moreTagsText.text = activity.getString(R.string.more_tags, firstTag)
        }
        // Unlike related rows, the head keeps full alpha on its root and dims only this text.
        holder.moreTagsText.alpha = if (dimmed) 0.3f else 1f
    }

    private fun recordHeadHeight(holder: TagResultViewHolder) {
        headHeight = holder.headCollectionView.height
    }

    private fun getRelatedCollectionAt(position: Int): RelatedCollectionsTagData? {
        return relatedCollections.getOrNull(position)
    }

    override fun getItemCount(): Int {
        // One extra item is added for the head row, so with 3 related collections there are 4
        // items and position 2 shows relatedCollections[1].
        return relatedCollections.size + 1
    }

    override fun onBindViewHolder(holder: TagResultViewHolder, position: Int) {
        // Both branches set visibility and alpha because, under the single view type, holders are
        // recycled between head and related positions.
        if (position == 0) {
            holder.headLayout.visibility = View.VISIBLE
            holder.tagCollectionView.visibility = View.GONE
            holder.rootView.alpha = 1f
            bindHeadCollection(holder)
        } else {
            holder.headLayout.visibility = View.GONE
            holder.tagCollectionView.visibility = View.VISIBLE
            holder.rootView.alpha = if (dimmed) 0.3f else 1f

            // Shifts past the head row, and getOrNull leaves the row unbound if the position no
            // longer maps to an entry.
            val tags = getRelatedCollectionAt(position - 1)
            if (tags != null) {
                holder.tagCollectionView.setData(
                    ViewTagCollectionData(
                        categoryTitle = tags.title,
                        tagData = tags.tags.map { ViewTagData(it) },
                        listActions = listOf(
                            TagListActions.ADD_TO_LIST,
                            TagListActions.ANALYZE,
                            TagListActions.COPY
                        ),
                        source = ETagSetSource.RELATED_CREATE,
                        setPlace = ETagPlace.RELATED_CREATEDS,
                        sourceStamp = tags.id
                    ),
                    listOf(
                        EUserActions.COPY_RELATED_COLLECTION,
                        EUserActions.SAVE_RELATED_COLLECTION,
                        EUserActions.ANALYZE
                    ),
                    highlightTag = headTag
                )
                holder.tagCollectionView.updateCounts(tags.copyCount, tags.listCount)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagResultViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_tag_result_list, parent, false)

        return TagResultViewHolder(view)
    }

    fun setRelatedCollections(data: List<RelatedCollectionsTagData>) {
        relatedCollections = data
        notifyDataSetChanged()
    }

    /**
     * Only a real change triggers a full refresh, so repeated calls with the same value do
     * nothing.
     */
    fun setDimmed(dim: Boolean) {
        if (dimmed != dim) {
            dimmed = dim
            notifyDataSetChanged()
        }
    }

    inner class TagResultViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val rootView = v
        val tagCollectionView: TagCollectionView = v.findViewById(R.id.tag_collection)
        val headCollectionView: TagCollectionView = rootView.findViewById(R.id.tag_collection_head)
        val historyText: TextView = rootView.findViewById(R.id.tv_hist_exp)
        val headLayout: ViewGroup = rootView.findViewById(R.id.ly_head)
        val noDataLayout: LinearLayout = rootView.findViewById(R.id.ly_nodata)
        val moreTagsText: TextView = rootView.findViewById(R.id.tv_more_tags)
    }
}

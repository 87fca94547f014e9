/*
 * Binds each preset collection to one RecyclerView row by filling the row's TagCollectionView with
 * the collection's title and hashtags. Every row gets the preset source and place, fixed list
 * actions, and copy, save and analyze user actions. An optional highlight tag is passed to every
 * row, and both it and the collection list are plain fields read at bind time.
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
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions
import lanrozo.app.models.PresetCollection

class FilteredPresetAdapter(
    private val activity: BaseActivity,
    private var collections: List<PresetCollection>,
    private var highlightTag: String? = null)
    : RecyclerView.Adapter<FilteredPresetAdapter.PresetCollectionViewHolder>() {


    /**
     * Only rows bound after this call get the new highlight, since nothing here notifies the
     * adapter.
     */
    fun setHighlightTag(tag: String?) {
        highlightTag = tag
    }

    /**
     * getItemCount reflects the new list at once, but no notify call is made here, so rows redraw
     * only when something else refreshes the adapter.
     */
    fun setCollections(data: List<PresetCollection>) {
        collections = data
    }

    override fun getItemCount(): Int {
        return collections.size
    }

    override fun onBindViewHolder(holder: PresetCollectionViewHolder, position: Int) {
        val tags = collections[position]

        holder.tagCollectionView.setData(
            ViewTagCollectionData(
                categoryTitle = tags.title,
                tagData = tags.hashtags.map { ViewTagData(it) },
                listActions = listOf(TagListActions.ADD_TO_LIST, TagListActions.ANALYZE, TagListActions.COPY),
                source = ETagSetSource.PRESET,
                setPlace = ETagPlace.PRESET
            ), listOf(EUserActions.COPY_PRESET, EUserActions.SAVE_PRESET, EUserActions.ANALYZE),
            highlightTag = highlightTag
        )
        // Copy and list counts come from the collection itself and are passed on every bind, right
        // after setData.
        holder.tagCollectionView.updateCounts(tags.copyCount, tags.listCount)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetCollectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_preset_category_view, parent, false)

        return PresetCollectionViewHolder(view)
    }


    /**
     * The tag collection view is looked up once per holder, so each bind reuses it.
     */
    inner class PresetCollectionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val rootView = v
        val tagCollectionView = v.findViewById<TagCollectionView>(R.id.tag_collection)
    }
}

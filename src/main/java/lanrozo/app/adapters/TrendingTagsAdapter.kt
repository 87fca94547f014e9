/*
 * Shows trending tags as RecyclerView rows, each with a rank, a popularity bar and a checkable
 * chip that adds the tag to, or removes it from, the app's data repository. Setting trendingTags
 * redraws every row, while sortOrder and sortType only change the row order when rows are bound.
 * Each bind wires the chip so only user taps write to the repository. Limit rejections and tag
 * pool refreshes update the chip with its listener detached.
 */
package lanrozo.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.customview.PopularityProgress
import lanrozo.app.customview.TagChipView
import lanrozo.app.enums.SortOrder
import lanrozo.app.models.TrendingTagsModel
import lanrozo.app.util.extensions.toHashtag
import lanrozo.app.util.extensions.toTagName

class TrendingTagsAdapter(private val baseActivity: BaseActivity) : RecyclerView.Adapter<TrendingTagsAdapter.TagViewHolder>() {

    inner class TagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView = itemView

        val chipView: TagChipView = itemView.findViewById(R.id.chip_view)
        val orderView: TextView = itemView.findViewById(R.id.tv_order)
        val progressView: PopularityProgress = itemView.findViewById(R.id.progress)
    }

    /**
     * Null keeps the given order whatever sortType is. Changing this or sortType does not notify
     * the adapter, so rows reorder only when they are next bound.
     */
    var sortOrder: SortOrder? = null

    var trendingTags: List<TrendingTagsModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var sortType = ETrendingTagsSortType.DEFAULT

    /**
     * Only POPULARITY with a non-null sortOrder reorders, and it sorts a fresh copy on every call.
     * Example: popularities 0.2, 0.9 and 0.5 with TOP_BOTTOM sort to 0.9, 0.5, 0.2, so position 0
     * shows 0.9; an out-of-range position yields null.
     */
    private fun getSortedModel(position: Int): TrendingTagsModel? {
        return if (sortOrder == null) {
            trendingTags.getOrNull(position)
        } else {
            when (sortType) {
                ETrendingTagsSortType.POPULARITY -> {
                    if (sortOrder == SortOrder.TOP_BOTTOM) {
                        trendingTags.sortedBy { -it.popularity }.getOrNull(position)
                    } else {
                        trendingTags.sortedBy { it.popularity }.getOrNull(position)
                    }
                }

                else -> trendingTags.getOrNull(position)
            }
        }
    }

    // region override
    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val model = getSortedModel(position)
        if (model != null) {
            // Shows the model's own order plus one, not the row position, so order 0 reads 1 even
            // after popularity sorting has moved the row.
            holder.orderView.text = "${model.order + 1}"
            // 0.456 becomes 45, because toInt truncates.
            holder.progressView.setPercentage((model.popularity * 100).toInt(), false)

            // Detached so that setting isChecked on this recycled row cannot fire the listener
            // left by an earlier bind.
            holder.chipView.setOnCheckedChangeListener(null)
            val dataManager = App.app.dataRepository

            val tagName = model.tag?.let { it.toTagName() } ?: ""

            holder.chipView.isChecked = dataManager.containsTag(tagName)
            val onCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(view: CompoundButton?, isChecked: Boolean) {
                    // Only a pressed view counts as a user tap, so programmatic isChecked changes
                    // never reach the repository.
                    if (view?.isPressed == true) {
                        if (isChecked) {
                            if (App.app.dataRepository.isTagLimitReached()) {
                                // Undoes the tap with the listener removed, so the uncheck does
                                // not call removeTag, then puts this same listener back.
                                holder.chipView.setOnCheckedChangeListener(null)
                                holder.chipView.isChecked = false
                                holder.chipView.setOnCheckedChangeListener(this)
                            } else {
                                App.app.dataRepository.addTag(tagName)
                            }
                        } else {
                            App.app.dataRepository.removeTag(tagName)
                        }
                    }
                }

            }
            holder.chipView.setOnCheckedChangeListener(onCheckedChangeListener)
            holder.chipView.text = (model.tag.orEmpty()).toHashtag()

            holder.chipView.setTagPoolRefreshListener {
                holder.chipView.setOnCheckedChangeListener(null)
                holder.chipView.isChecked = App.app.dataRepository.containsTag(tagName)
                holder.chipView.setOnCheckedChangeListener(onCheckedChangeListener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_trending_tags, parent, false)
        return TagViewHolder(itemView)
    }

    override fun getItemCount(): Int = trendingTags.size

    // endregion override
}

/*
 * Lists top tags, each with a rank, a popularity bar and a checkable chip that adds the tag to
 * App.app.dataRepository or removes it. Assigning items refreshes the whole list. On every bind,
 * sortOrder and sortType decide which model appears at each position by sorting a fresh copy. The
 * chip's checked state is copied from the repository with its listener detached, so only user
 * presses change the repository. A tag pool refresh copies the repository state onto the chip
 * again.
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
import lanrozo.app.models.TopTagsModel
import lanrozo.app.util.extensions.toHashtag
import lanrozo.app.util.extensions.toTagName

class TopTagsAdapter(private val baseActivity: BaseActivity) : RecyclerView.Adapter<TopTagsAdapter.TopTagsViewHolder>() {
    inner class TopTagsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chip: TagChipView = itemView.findViewById(R.id.chip_view)
        val orderText: TextView = itemView.findViewById(R.id.tv_order)
        val progressView: PopularityProgress = itemView.findViewById(R.id.progress)
    }

    /**
     * When null, items keep their given order whatever sortType is.
     */
    var sortOrder: SortOrder? = null

    /**
     * Only this setter notifies; changing sortOrder or sortType shows only after a later refresh.
     */
    var items: List<TopTagsModel> = emptyList()
        set(value) {
            field = value

            this.notifyDataSetChanged()
        }

    var sortType: ETopTagsSortType = ETopTagsSortType.DEFAULT

    /**
     * With POPULARITY and TOP_BOTTOM the key is negated, so for popularities [0.2, 0.9, 0.5]
     * position 0 gets 0.9; any other order ascends and gives 0.2.
     */
    private fun getItemAt(position: Int): TopTagsModel? {
        if (sortOrder == null) return items.getOrNull(position)

        return when (sortType) {
            ETopTagsSortType.POPULARITY ->
                if (sortOrder == SortOrder.TOP_BOTTOM)
                    items.sortedBy { -it.popularity }.getOrNull(position)
                else
                    items.sortedBy { it.popularity }.getOrNull(position)

            else -> items.getOrNull(position)
        }
    }

    /**
     * The rank shows model.order + 1, not the position, so it keeps the model's own rank after
     * sorting.
     */
    override fun onBindViewHolder(holder: TopTagsViewHolder, position: Int) {
        getItemAt(position)?.let { model ->
            holder.orderText.text = (model.order + 1).toString()
            holder.progressView.setPercentage((model.popularity * 100).toInt(), false)
            // Detaching first stops the listener from an earlier bind of this recycled view from
            // firing for the new model.
            holder.chip.setOnCheckedChangeListener(null)
            holder.chip.isChecked =
                App.app.dataRepository.containsTag(model.tag?.toTagName() ?: "")

            val listener = object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // isPressed separates user taps from programmatic isChecked changes, which
                    // must not touch the repository.
                    if (buttonView?.isPressed == true) {
                        if (isChecked) {
                            // At the limit, the check is undone with the listener detached, and
                            // then this same listener is attached again.
                            if (App.app.dataRepository.isTagLimitReached()) {
                                holder.chip.setOnCheckedChangeListener(null)
                                holder.chip.isChecked = false
                                holder.chip.setOnCheckedChangeListener(this)
                            } else {
                                // A null tag is passed to the repository as an empty name.
                                App.app.dataRepository.addTag(model.tag?.toTagName() ?: "")
                            }
                        } else {
                            App.app.dataRepository.removeTag(model.tag?.toTagName() ?: "")
                        }
                    }
                }
            }

            holder.chip.setOnCheckedChangeListener(listener)

            holder.chip.text = (model.tag ?: "").toHashtag()

            // When the pool changes elsewhere, the chip is synced again, using the same detach and
            // reattach steps as above.
            holder.chip.setTagPoolRefreshListener {
                holder.chip.setOnCheckedChangeListener(null)
                holder.chip.isChecked =
                    App.app.dataRepository.containsTag(model.tag?.toTagName() ?: "")
                holder.chip.setOnCheckedChangeListener(listener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopTagsViewHolder =
        TopTagsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_top_tags, parent, false)
        )

    override fun getItemCount(): Int = items.size
}

/*
 * Shows tags as checkable chips with a popularity bar, filtered to a percentage range and
 * optionally sorted by popularity. The setters (setData, setSortOrder, setPopularityRange) store
 * their input and then rebuild filteredData through applyFilterAndSort. filteredData is the only
 * list the RecyclerView callbacks read. Selection state is not held here: binding asks
 * isTagSelected for each tag, and chip toggles are passed on to tagSelected.
 */
package lanrozo.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.customview.PopularityProgress
import lanrozo.app.customview.TagChipView
import lanrozo.app.enums.SortOrder
import lanrozo.app.util.extensions.getDisplayText

class TagAdvancedAdapter(private val baseActivity: BaseActivity,
                         private var data: List<TagAdvancedAdapterItem>,
                         private val isTagSelected: (String) -> Boolean,
                         private val tagSelected: (TagChipView, String, Boolean) -> Unit) :
        RecyclerView.Adapter<TagAdvancedAdapter.TagAdvancedViewHolder>() {

    /**
     * Null keeps the order of data; BOTTOM_TOP sorts by ascending popularity and any other value
     * by descending popularity.
     */
    private var sortOrder: SortOrder? = null

    /**
     * Both bounds are inclusive percentages compared against 100 times popularity; the defaults
     * let every non-negative popularity through.
     */
    private var minPopularity: Int = 0
    private var maxPopularity: Int = Int.MAX_VALUE
    /**
     * Stays empty until one of the setters runs applyFilterAndSort, so the data passed to the
     * constructor is not displayed before that.
     */
    private var filteredData: List<TagAdvancedAdapterItem> = listOf()

    private fun onTagCheckedChanged(holder: TagAdvancedViewHolder, item: TagAdvancedAdapterItem, button: CompoundButton, isChecked: Boolean) {
        tagSelected(holder.getChipView(), item.tag, isChecked)
    }

    private fun applyFilterAndSort() {
        val sorted = sortOrder?.let {
            if (it == SortOrder.BOTTOM_TOP) data.sortedWith(TagPopularityAscComparator())
            else data.sortedWith(TagPopularityDescComparator())
        } ?: data

        // Example: with range 20..50, popularity 0.456 becomes 45 and is kept, and 0.519 becomes
        // 51 and is dropped; items with negative popularity then follow in sorted order.
        filteredData = mutableListOf<TagAdvancedAdapterItem>().apply {
            for (item in sorted) {
                val popularityPercent = (100 * item.popularity).toInt()
                if (minPopularity <= popularityPercent && popularityPercent <= maxPopularity) {
                    add(item)
                }
            }
            // Tags without a known popularity are appended after the filtered ones
            for (item in sorted) {
                if (item.popularity < 0) {
                    add(item)
                }
            }
        }

        // The whole list is refreshed because both the order and the membership of filteredData
        // can change.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagAdvancedViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_tag_advanced, parent, false)
        return TagAdvancedViewHolder(view)
    }

    /**
     * Routing through setSortOrder makes new data filtered and sorted at once.
     */
    fun setData(data: List<TagAdvancedAdapterItem>, order: SortOrder?) {
        this.data = data
        setSortOrder(order)
    }

    fun setPopularityRange(min: Int, max: Int) {
        minPopularity = min
        maxPopularity = max
        applyFilterAndSort()
    }

    fun setSortOrder(order: SortOrder?) {
        sortOrder = order
        applyFilterAndSort()
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the item's hashCode, so equal items yield the same id.
        return filteredData[position].hashCode().toLong()
    }

    override fun onBindViewHolder(holder: TagAdvancedViewHolder, position: Int) {
        val item = filteredData[position]

        // The listener is removed before setting isChecked so that a recycled holder's previous
        // listener does not report a selection change for this item.
        holder.getChipView().setOnCheckedChangeListener(null)
        holder.getChipView().isChecked = isTagSelected(item.tag)
        holder.getChipView().setOnCheckedChangeListener { button, checked -> onTagCheckedChanged(holder, item, button, checked) }

        // Popularity is treated as a fraction: 0.73 is shown as 73 percent.
        holder.getProgressView().setPercentage((100 * item.popularity).toInt())

        // Assigning only when the display text differs leaves the chip untouched when a holder is
        // rebound to the same tag.
        if (holder.getChipView().text != item.tag.getDisplayText()) {
            holder.getChipView().text = item.tag.getDisplayText()
        }
    }

    inner class TagAdvancedViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        private val chipView: TagChipView = rootView.findViewById(R.id.chip_view)
        private val progressView: PopularityProgress = rootView.findViewById(R.id.progress)

        fun getChipView(): TagChipView {
            return chipView
        }

        fun getProgressView(): PopularityProgress {
            return progressView
        }

    }

    class TagPopularityAscComparator : Comparator<TagAdvancedAdapterItem> {

        override fun compare(a: TagAdvancedAdapterItem, b: TagAdvancedAdapterItem): Int {
            return compareValues(a.popularity, b.popularity)
        }
    }

    class TagPopularityDescComparator : Comparator<TagAdvancedAdapterItem> {

        override fun compare(a: TagAdvancedAdapterItem, b: TagAdvancedAdapterItem): Int {
            // Negating both values reverses the order: popularity 0.7 and 0.2 compare as -0.7 and
            // -0.2, so 0.7 comes first.
            return compareValues(-a.popularity, -b.popularity)
        }

    }

}

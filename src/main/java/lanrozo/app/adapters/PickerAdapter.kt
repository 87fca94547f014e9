/*
 * Lists selectable options and marks the one whose idItem equals chosenId with a check icon and a
 * bordered background. A click goes through onItemClick. If the option needs pro and billing
 * reports it unavailable, the pro dialog is shown; otherwise the new chosenId is stored and
 * reported through pickEvent. The adapter does not call notify itself, so the highlight changes
 * only when rows are rebound.
 */
package lanrozo.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.billing.BillingHelper
import lanrozo.app.enums.EUserActions

/**
 * chosenId starts as the preselected option and is overwritten on each pick that is allowed.
 */
class PickerAdapter(private val baseActivity: BaseActivity, private val data: List<PickerAdapterInfoData>, private var chosenId: String, private val pickEvent: (String) -> (Unit)) :
        RecyclerView.Adapter<PickerAdapter.PickerViewHolder>() {


    private fun onItemClick(data: PickerAdapterInfoData, adapter: PickerAdapter, v: View) {
        // A blocked pick leaves chosenId unchanged and does not call pickEvent.
        if (data.proNeeded && !BillingHelper.isAvailable()) {
            BillingHelper.showProDialog(adapter.baseActivity, EUserActions.CREATE_HASHTAGS)
        } else {
            adapter.chosenId = data.idItem
            adapter.pickEvent(data.idItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickerViewHolder {
        return PickerViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_algorithm_pick, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: PickerViewHolder, position: Int) {
        val item = data[position]
        holder.titleView.text = item.tvHeader
        holder.descView.text = item.tvDesc
        // An ivIcon of 0 means the option has no icon, and the view is taken out of the layout
        // with GONE.
        if (item.ivIcon != 0) {
            holder.icon.setImageResource(item.ivIcon)
            holder.icon.visibility = View.VISIBLE
        } else {
            holder.icon.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            onItemClick(item, this, it)
        }
        // Keep the padding, since replacing the background resets it
        val paddingLeft = holder.container.paddingLeft
        val paddingTop = holder.container.paddingTop
        val paddingRight = holder.container.paddingRight
        val paddingBottom = holder.container.paddingBottom
        // Every item whose idItem matches chosenId gets the check and the border, so duplicate
        // idItem values would all appear chosen.
        if (item.idItem == chosenId) {
            holder.checkIcon.visibility = View.VISIBLE
            holder.container.background = baseActivity.getDrawable(R.drawable.rounded_blue_variant)
        } else {
            holder.checkIcon.visibility = View.GONE
            holder.container.background = baseActivity.getDrawable(R.drawable.rounded_blue_variant_no_border)
        }
        holder.container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    class PickerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title)
        val descView: TextView = view.findViewById(R.id.explanation)
        val container: RelativeLayout = view.findViewById(R.id.rl_main)
        val checkIcon: ImageView = view.findViewById(R.id.check_iv)
        val icon: ImageView = view.findViewById(R.id.iv_icon)
    }

}

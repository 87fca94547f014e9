/*
 * Shows message-center entries in a list, giving each one's age and drawing unread entries bold on
 * a tinted background. setData swaps in the list and redraws every row. onBindViewHolder reads
 * each row through getItem and attaches a click handler that calls openMessage. openMessage sets
 * the shared model's isRead flag and rewrites its cached JSON on a background coroutine, then
 * opens the message URL in WebViewActivity without waiting for that write to finish.
 */
package lanrozo.app.adapters

import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.activities.webview.WebViewActivity
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.models.MessageCenterModel
import lanrozo.app.util.GeneralKTUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MessageCenterAdapter(private val baseActivity: BaseActivity) : RecyclerView.Adapter<MessageCenterAdapter.MessageViewHolder>() {

    /**
     * Holds the list passed to setData by reference, without copying it. Models in it are changed
     * in place when a message is opened.
     */
    private var messages = listOf<MessageCenterModel>()

    private fun openMessage(model: MessageCenterModel, view: View){
        // Mark the message as read and rewrite its cached JSON copies
        GlobalScope.launch {
            model.isRead = true
            // Rewrites every cached MESSAGE_CENTER row that has this message id. Each row keeps
            // its dataId, type, order, number1 and object1, and only the stored JSON is replaced
            // with the now-read model.
            val old = App.instance.appDatabase.getDataCacheDao().findEntities(DataCacheEntityTypeRM.MESSAGE_CENTER, model.id)
            if (old.isNotEmpty()) {
                App.instance.appDatabase.getDataCacheDao().insertEntities(old.map {
                    DataCacheEntity(it.dataId, it.type, GeneralKTUtil.gson.toJson(model), it.order, it.number1, it.object1)
                })
            }
        }
        // Runs as soon as the coroutine is launched, so the page opens whether or not the cache
        // write has finished.
        val intent = Intent(baseActivity, WebViewActivity::class.java)
        intent.putExtra("title", baseActivity.getString(R.string.messages))
        intent.putExtra("url", model.url)
        baseActivity.startActivity(intent)
    }

    private fun getItem(position: Int): MessageCenterModel? {
        // Positions outside the list give null, and onBindViewHolder then leaves the row as it
        // was.
        return messages.getOrNull(position)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val item = getItem(position)
        if (item != null) {
            holder.titleView.text = item.title
            holder.descView.text = item.desc
            // Items older than 24 hours show a month-name date in the device locale, and newer
            // ones show a count of whole hours.
            if (item.creationTime < (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))) {
                val date = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(Date(item.creationTime))
                holder.dateView.text = date
            } else {
                // Hours are rounded down, with a minimum of 1: 20 minutes shows 1 hour, 90 minutes
                // shows 1 hour, and 23.5 hours shows 23 hours.
                val hours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - item.creationTime).let { if (it < 1) 1 else it }.toInt()
                holder.dateView.text = if (hours == 1) baseActivity.getString(R.string.hour, hours) else baseActivity.getString(R.string.hours, hours)
            }
            // Both branches set every typeface and the background, so a recycled row never keeps
            // the previous item's read styling.
            if (item.isRead) {
                holder.titleView.setTypeface(null, Typeface.NORMAL)
                holder.descView.setTypeface(null, Typeface.NORMAL)
                holder.dateView.setTypeface(null, Typeface.NORMAL)
                holder.background.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.transparent))
            } else {
                holder.titleView.setTypeface(null, Typeface.BOLD)
                holder.descView.setTypeface(null, Typeface.BOLD)
                holder.dateView.setTypeface(null, Typeface.BOLD)
                holder.background.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.color_secondary_accent_transparent))
            }
            // The listener captures this bound item, so it is replaced on every rebind.
            holder.itemView.setOnClickListener { openMessage(item, holder.itemView) }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return MessageViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_center, parent, false))
    }

    fun setData(data: List<MessageCenterModel>) {
        this.messages = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_text_header)
        val descView: TextView = view.findViewById(R.id.tv_text_desc)
        val dateView: TextView = view.findViewById(R.id.tv_text_date)
        val background: ViewGroup = view.findViewById(R.id.bg_view)
    }

}

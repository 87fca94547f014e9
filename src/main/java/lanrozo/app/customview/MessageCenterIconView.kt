/*
 * Shows a message-center button with a badge that counts unread cached messages, and keeps that
 * badge current by observing the local cache table for MESSAGE_CENTER entries. Both constructors
 * call initViews once, which inflates the layout, binds the observer to the host activity's
 * lifecycle and wires the button so a tap starts the message center screen from that activity.
 */
package lanrozo.app.customview

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import hashtagmanager.app.R

import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.activities.messagecenter.MessageCenterActivity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.models.MessageCenterModel
import lanrozo.app.util.BaseInjector
import lanrozo.app.util.GeneralKTUtil

class MessageCenterIconView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context, attrs, defStyleAttr)
    }

    /**
     * Property initializers run before either constructor body, so this holder already exists when
     * initViews reads baseActivity.
     */
    private val activityHolder = BaseInjector(context)
    private lateinit var content: ViewGroup
    private lateinit var icMC: AppCompatImageButton
    private lateinit var tvCount: TextView

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        content = View.inflate(context, R.layout.view_message_center_icon, this) as ViewGroup
        icMC = content.findViewById(R.id.ic_mc)
        tvCount = content.findViewById(R.id.tv_count)


        // Each emission carries every cached entity of this type, and each one's JSON is parsed
        // again before the unread ones are counted; for example, three entries with one read show
        // "2".
        App.getInstance().appDatabase.getDataCacheDao()
            .observeAllEntities(DataCacheEntityTypeRM.MESSAGE_CENTER)
            .observe(baseActivity) { responses ->

                val unread = responses
                    .map { GeneralKTUtil.getGson().fromJson(it.data, MessageCenterModel::class.java) }
                    .filter { !it.isRead }
                val count = unread.count()
                // When there are no unread messages, the badge is removed from the layout instead
                // of showing 0.
                if (count == 0) {
                    tvCount.visibility = View.GONE
                } else {
                    tvCount.visibility = View.VISIBLE
                    tvCount.text = count.toString()
                }
            }

        icMC.setOnClickListener {
            val intent = Intent(baseActivity, MessageCenterActivity::class.java)
            baseActivity.startActivity(intent)
        }

    }

    val baseActivity: BaseActivity
        get() = activityHolder.baseActivity

}

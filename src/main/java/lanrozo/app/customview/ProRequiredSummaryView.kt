/*
 * Shows a pro-upgrade summary with an HTML-formatted header and an unlock button that opens the
 * billing pro dialog for a chosen user action. The action comes either from the XML attribute read
 * in initViews or from setAction. One of them must set it before the button is tapped, because the
 * click handler reads the lateinit field at that moment.
 */
package lanrozo.app.customview

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import hashtagmanager.app.R

import lanrozo.app.activities.BaseActivity
import lanrozo.app.billing.BillingHelper
import lanrozo.app.enums.EUserActions
import lanrozo.app.util.BaseInjector

class ProRequiredSummaryView : LinearLayout {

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

    private val activityHolder = BaseInjector(context)
    private lateinit var content: ViewGroup
    private lateinit var unlockBt: Button
    private lateinit var tvHeader: TextView
    private lateinit var freeTV: TextView
    private lateinit var action: EUserActions

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        content = View.inflate(context, R.layout.view_pro_required_summary, this) as ViewGroup

        unlockBt = content.findViewById(R.id.unlock_bt)
        tvHeader = content.findViewById(R.id.app_name)
        freeTV = content.findViewById(R.id.tv_free_exp)

        // The fromHtml overload that takes a mode flag exists from API 24, so older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvHeader.text = Html.fromHtml(context.getString(R.string.pro_single_line), Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            tvHeader.text = Html.fromHtml(context.getString(R.string.pro_single_line))
        }


        unlockBt.setOnClickListener {
            BillingHelper.showProDialog(baseActivity, action)
        }

        // Only the values 0 and 1 pick an action; a missing attribute or any other value leaves
        // action unset.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProRequiredSummaryView, 0, 0)
            when (typedArray.getInt(0, -1)) {
                0 -> action = EUserActions.ANALYZE
                1 -> action = EUserActions.CREATE_HASHTAGS
            }
            // Recycling releases the TypedArray, so it must not be read after this point.
            typedArray.recycle()
        }

    }


    val baseActivity: BaseActivity
        get() = activityHolder.baseActivity

    /**
     * Replaces any action taken from XML; the next tap on unlock uses this value.
     */
    fun setAction(actions: EUserActions) {
        action = actions
    }

}

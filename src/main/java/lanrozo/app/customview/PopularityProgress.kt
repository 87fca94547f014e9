/*
 * Wraps a progress bar and a percentage label inflated from its own layout. setPercentage is the
 * single entry point: it updates both children and can also toggle the visibility of this whole
 * view.
 */
package lanrozo.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import hashtagmanager.app.R

import lanrozo.app.activities.BaseActivity
import lanrozo.app.util.BaseInjector

class PopularityProgress : LinearLayout {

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
    private lateinit var progressBar: ProgressBar
    private lateinit var textView: TextView

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        content = View.inflate(context, R.layout.view_popularity_progress, this) as ViewGroup

        textView = content.findViewById(R.id.progress_percent)
        progressBar = content.findViewById(R.id.progressBar3)

    }

    /**
     * A negative value hides the whole view when visibilityChange is true; for example, -1 gives
     * GONE, while 0 to 100 gives VISIBLE. Pass false to leave visibility to the caller. The bar's
     * progress is set from the same value in both cases.
     */
    fun setPercentage(percentage: Int, visibilityChange: Boolean = true) {
        textView.text = context.getString(R.string.percentage, "%", percentage)
        if (visibilityChange)
            visibility = if (percentage < 0) View.GONE else View.VISIBLE
        progressBar.progress = percentage
    }

    val baseActivity: BaseActivity
        get() = activityHolder.baseActivity

}

/*
 * Builds a titled group of settings rows for one SettingsListType, which can be made collapsible
 * by tapping its header. bindList is called either from the XML attribute or from code. It fills
 * the item container with one SettingsListItemView for each visible SettingsListItem of that type,
 * then calls refreshExpansion. refreshExpansion syncs the arrow icon and the rows' visibility with
 * the isCollapsible and isExpanded flags, which the header click toggles.
 */
package lanrozo.app.customview

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import hashtagmanager.app.R

import lanrozo.app.activities.BaseActivity
import lanrozo.app.util.BaseInjector

class SettingsListView : LinearLayout {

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
    /**
     * True shows the items with a down arrow; false hides them.
     */
    private var isExpanded = true
    /**
     * While this is false, the header ignores taps and the rows stay shown.
     */
    private var isCollapsible = false
    private lateinit var content: ViewGroup
    private lateinit var ivHeader: ImageView
    private lateinit var tvHeader: TextView
    private lateinit var lyItems: LinearLayout
    private lateinit var ly_header: RelativeLayout
    private lateinit var ivArrow: ImageView

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        content = View.inflate(context, R.layout.setting_list, this) as ViewGroup

        ivHeader = content.findViewById(R.id.iv_header)
        tvHeader = content.findViewById(R.id.tv_header)
        lyItems = content.findViewById(R.id.ly_items)
        ly_header = content.findViewById(R.id.ly_header)
        ivArrow = content.findViewById(R.id.iv_arrow)

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsListView, 0, 0)
            // The default -1 stands for a missing attribute, so both -1 and 0 skip binding; for
            // example, a value of 2 binds values()[1].
            val type = typedArray.getInt(0, -1)
            // the attribute value is the 1-based position in SettingsListType
            if (type > 0) {
                bindList(SettingsListType.values()[type - 1])
            }
            typedArray.recycle()
        }
    }

    /**
     * Can be called again to rebind: existing rows are cleared first and the header click listener
     * is replaced. When collapsible is false, startExpanded has no effect, because
     * refreshExpansion forces the expanded state.
     */
    fun bindList(
        listType: SettingsListType,
        collapsible: Boolean = false,
        startExpanded: Boolean = true
    ) {
        isCollapsible = collapsible
        isExpanded = startExpanded
        // A text resource id of 0 means the list type has no header, so the header row is hidden
        // instead of filled in.
        if (listType.text == 0) {
            ly_header.visibility = View.GONE
        } else {
            ivHeader.setImageResource(listType.drawableRes)
            tvHeader.setText(listType.text)
        }

        lyItems.removeAllViews()
        SettingsListItem
            .values()
            .filter { it.listType == listType }
            .forEach {
                // Rows are added in the declaration order of SettingsListItem, and items whose
                // isVisible is false are skipped.
                if (it.isVisible) {
                    val view = SettingsListItemView(context)
                    view.bind(it)
                    lyItems.addView(view)
                }
            }

        // Must run after the flags are assigned above, so that the arrow and the rows reflect the
        // new state.
        refreshExpansion()
        ly_header.setOnClickListener {
            if (isCollapsible) {
                isExpanded = !isExpanded
                refreshExpansion()
            }
        }
    }


    /**
     * Derives all visual state from the two flags. Collapsible and expanded shows a down arrow
     * with the rows; collapsible and collapsed shows a left arrow and hides the rows;
     * non-collapsible hides the arrow and always shows the rows.
     */
    private fun refreshExpansion() {
        if (!isCollapsible) {
            isExpanded = true
            ivArrow.visibility = View.GONE
            lyItems.visibility = View.VISIBLE
        } else {
            ivArrow.visibility = View.VISIBLE
            if (isExpanded) {
                isExpanded = true
                ivArrow.setImageResource(R.drawable.ic_arrow_down)
                ivArrow.imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_secondary))
                lyItems.visibility = View.VISIBLE
            } else {
                isExpanded = false
                ivArrow.setImageResource(R.drawable.ic_arrow_left)
                ivArrow.imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_secondary))
                lyItems.visibility = View.GONE
            }
        }
    }


    val baseActivity: BaseActivity
        get() = activityHolder.baseActivity

}

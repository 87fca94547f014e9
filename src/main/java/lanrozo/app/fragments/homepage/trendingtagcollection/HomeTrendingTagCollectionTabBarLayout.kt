/*
 * A TabLayout whose tabs use an inflated custom view that shows the title text. addDefaultTabs
 * clears the bar, then adds the trending, popular and new tabs in that order, which matches pager
 * positions 0, 1 and 2.
 */
package lanrozo.app.fragments.homepage.trendingtagcollection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R

class HomeTrendingTagCollectionTabBarLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    private fun addTab(title: String) {
        val tabView =
            LayoutInflater.from(context).inflate(R.layout.tab_trending, null)
        val textView = tabView.findViewById<TextView>(R.id.tv_tab)
        textView.text = title
        val tab = newTab()
        tab.setCustomView(tabView)
        addTab(tab)
    }

    fun addDefaultTabs() {
        // Clearing first means repeated calls still leave exactly three tabs.
        removeAllTabs()
        addTab(context.getString(R.string.trending))
        addTab(context.getString(R.string.popular))
        addTab(context.getString(R.string.new_key))
    }
}

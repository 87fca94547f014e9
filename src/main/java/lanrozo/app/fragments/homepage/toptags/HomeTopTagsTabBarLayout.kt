/*
 * A TabLayout that fills itself with two text tabs, Top 250 first and Trending second, each
 * inflated from the same tab layout; this order matches the page indexes of TopTagsPagerAdapter.
 */
package lanrozo.app.fragments.homepage.toptags

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R

class HomeTopTagsTabBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TabLayout(context, attrs, defStyleAttr) {

    fun setupTabs() {
        // Clearing the tabs first lets setupTabs run again without adding duplicate tabs.
        removeAllTabs()

        var tabName = context.getString(R.string.top250)
        addTextTab(tabName)

        tabName = context.getString(R.string.trending)
        addTextTab(tabName)
    }

    private fun addTextTab(text: String) {
        // Each call inflates a new view, so every tab gets its own title TextView.
        val view = LayoutInflater.from(context).inflate(R.layout.tab_trending, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_tab)
        tvTitle.text = text
        val tab = newTab()
        tab.setCustomView(view)
        addTab(tab)
    }
}

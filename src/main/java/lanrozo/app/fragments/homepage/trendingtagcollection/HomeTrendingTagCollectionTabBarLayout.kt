package lanrozo.app.fragments.homepage.trendingtagcollection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import hashtagmanager.app.R

class HomeTrendingTagCollectionTabBarLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : d.c.a.d.d0.d(context, attrs, defStyleAttr) {

    /**
     * Each tab uses a custom inflated view so the title is drawn from the tab_trending layout.
     */
    private fun addTab(title: String) {
        val tabView =
            LayoutInflater.from(context).inflate(R.layout.tab_trending, null)
        val textView = tabView.findViewById<TextView>(R.id.tv_tab)
        textView.text = title
        val tab = z()
        tab.o(tabView)
        e(tab)
    }

    fun addDefaultTabs() {
        // Clearing first means calling this again does not duplicate the three tabs.
        C()
        addTab(context.getString(R.string.trending))
        addTab(context.getString(R.string.popular))
        addTab(context.getString(R.string.new_key))
    }
}

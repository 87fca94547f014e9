/*
 * Fills a TabLayout with five tabs, each inflated from one shared tab layout and given its own
 * icon and label. populateTabs clears the bar first, so calling it again rebuilds the same five
 * tabs instead of adding more.
 */
package lanrozo.app.activities.homepage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R

class HomePageTabBarLayout : TabLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    private fun addTab(iconID: Int, textID: Int) {
        val view = LayoutInflater.from(context).inflate(R.layout.tab_home_page, null)
        val imageView: ImageView = view.findViewById(R.id.iv_icon)
        val textView: TextView = view.findViewById(R.id.tv_tab)
        textView.setText(textID)
        imageView.setImageResource(iconID)
        val tab = newTab()
        tab.setCustomView(view)
        addTab(tab)
    }

    /**
     * The tab order matches the page positions in HomePagerAdapter: preset 0, trending 1, finder
     * 2, checker 3, top tags 4.
     */
    fun populateTabs() {
        removeAllTabs()
        addTab(R.drawable.tab_preset, R.string.preset)
        addTab(R.drawable.tab_trending, R.string.discover)
        addTab(R.drawable.tab_finder, R.string.home)
        addTab(R.drawable.tab_checker, R.string.checker)
        addTab(R.drawable.tab_top250, R.string.top_tags_)
    }

}

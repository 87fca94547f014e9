/*
 * Tab bar that builds its tabs from one inflated layout holding an icon and a label. setupTabs
 * clears all tabs and adds them in fixed order. The pager adapter's pages must follow that order.
 */
package lanrozo.app.fragments.homepage.tagcollection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R

class HomeTagCollectionTabBarLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : TabLayout(context, attrs, defStyle) {

    /**
     * Inflating with no parent ignores the layout params of the tab_collection root; the view then
     * becomes the tab's custom view.
     */
    private fun addTab(text: String?, icon: Int) {
        val view = LayoutInflater.from(context).inflate(R.layout.tab_collection, null)
        val textView: TextView = view.findViewById(R.id.tv_tab)
        val tabIcon: ImageView = view.findViewById(R.id.iv_tab)
        textView.text = text
        tabIcon.setImageResource(icon)
        val tab = newTab()
        tab.setCustomView(view)
        addTab(tab)
    }

    fun setupTabs() {
        // Removing all tabs first means repeated calls never stack duplicate tabs.
        removeAllTabs()

        // Index 0 gives the my-list tab and index 1 the history tab, the same positions the pager
        // adapter uses for its pages.
        for (i in 0..1) {
            val tabIcon: Int
            val tabText: String
            if (i == 0) {
                tabText = context.getString(R.string.mylist)
                tabIcon = R.drawable.mylist2
            } else {
                tabText = context.getString(R.string.history)
                tabIcon = R.drawable.history1
            }
            addTab(tabText, tabIcon)
        }
    }
}

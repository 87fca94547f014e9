/*
 * Keeps a ViewPager in step with a TabLayout and recolors each tab's custom view to show
 * selection. On selection it moves the pager to the tab's position and tints the tab's direct text
 * and image children with the accent color. On unselection it tints them gray, and on reselection
 * it applies the accent again.
 */
package lanrozo.app.util

import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R

class ViewPagerTabListener(private val viewPager:ViewPager, private val smoothScroll:Boolean):TabLayout.OnTabSelectedListener {

    /**
     * Reselection changes only the colors, because the pager already shows this page.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
        // Throws if the tab has no custom view or if that view is not a ViewGroup.
        val tabContent = tab.customView as ViewGroup
        // Only direct children are recolored; views nested deeper keep their colors.
        tabContent.children.forEach {
            when(it){
                is TextView->{
                    // TextViews change their text color, and ImageViews change their tint.
                    it.setTextColor(ContextCompat.getColor(viewPager.context, R.color.color_secondary_accent))
                }
                is ImageView->{
                     it.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(viewPager.context, R.color.color_secondary_accent))
                }
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        val tabContent = tab.customView as ViewGroup

        tabContent.children.forEach {
            when(it){
                is TextView->{
                    // Gray marks a tab that is not selected.
                    it.setTextColor(ContextCompat.getColor(viewPager.context, R.color.gray))
                }
                is ImageView->{
                    it.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(viewPager.context, R.color.gray))
                }
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The page changes before the recoloring, and smoothScroll decides whether the move is
        // animated.
        viewPager.setCurrentItem(tab.position, smoothScroll)
        val tabContent = tab.customView as ViewGroup

        tabContent.children.forEach {
            when(it){
                is TextView->{
                    it.setTextColor(ContextCompat.getColor(viewPager.context, R.color.color_secondary_accent))
                }
                is ImageView->{
                    it.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(viewPager.context, R.color.color_secondary_accent))
                }
            }
        }
    }
}

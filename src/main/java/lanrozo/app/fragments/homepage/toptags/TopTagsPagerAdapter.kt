/*
 * Supplies the two pages of the top-tags pager: index 0 builds a TopTagsContentFragment and index
 * 1 builds a TrendingTagsFragment. Because of BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page
 * being shown is resumed.
 */
package lanrozo.app.fragments.homepage.toptags

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import lanrozo.app.fragments.homepage.toptags.content.TopTagsContentFragment
import lanrozo.app.fragments.homepage.toptags.content.TrendingTagsFragment

class TopTagsPagerAdapter(private val fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return PAGE_COUNT
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            TOP250_TAB -> {
                return TopTagsContentFragment()
            }
            TRENDING_TAB -> {
                return TrendingTagsFragment()
            }
            else -> {
                return TopTagsContentFragment()
            }
        }
    }


    companion object {
        private const val PAGE_COUNT = 2

        /**
         * These indexes must match the tab order set in HomeTopTagsTabBarLayout.setupTabs.
         */
        const val TOP250_TAB = 0

        const val TRENDING_TAB = 1
    }
}

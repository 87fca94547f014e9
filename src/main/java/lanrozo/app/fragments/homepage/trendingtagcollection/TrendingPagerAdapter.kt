/*
 * Supplies the pager's three list fragments in the same order as the tabs. The 1 passed to the
 * superclass is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page is resumed.
 */
package lanrozo.app.fragments.homepage.trendingtagcollection

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import lanrozo.app.fragments.homepage.trendingtagcollection.list.NewCollectionFragment
import lanrozo.app.fragments.homepage.trendingtagcollection.list.PopularCollectionFragment
import lanrozo.app.fragments.homepage.trendingtagcollection.list.TrendingCollectionFragment

class TrendingPagerAdapter(private val manager: FragmentManager) : FragmentStatePagerAdapter(
    manager,
    1
) {
    /**
     * Must match the three tabs added by addDefaultTabs and the positions handled in getItem.
     */
    override fun getCount(): Int {
        return 3
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return TrendingCollectionFragment()
            1 -> return PopularCollectionFragment()
        }
        // Any position other than 0 or 1 falls through to here, but only 2 is ever requested
        // because getCount returns 3.
        return NewCollectionFragment()
    }
}

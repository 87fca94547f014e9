/*
 * Provides the two pages of the tag-collection pager: the my-list page at position 0 and the
 * history page at position 1.
 */
package lanrozo.app.fragments.homepage.tagcollection

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import lanrozo.app.fragments.homepage.tagcollection.history.HomePageHistoryFragment
import lanrozo.app.fragments.homepage.tagcollection.list.HomePageMyListFragment

/**
 * With this behavior only the visible page reaches the resumed state; the other page stays
 * started.
 */
class TagCollectionPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragmentManager: FragmentManager

    init {
        fragmentManager = fm
    }

    override fun getCount(): Int {
        return 2
    }

    /**
     * Any position other than 0 gives the history page; each call builds a new fragment instance.
     */
    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            HomePageMyListFragment()
        } else HomePageHistoryFragment()
    }
}

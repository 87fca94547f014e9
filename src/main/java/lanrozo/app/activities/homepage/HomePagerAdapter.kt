/*
 * Maps home-page positions to fragments and titles for a pager. The caller sets the page count,
 * and each position creates a new fragment. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the
 * visible page resumed.
 */
package lanrozo.app.activities.homepage

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.fragments.homepage.HomeCheckerFragment
import lanrozo.app.fragments.homepage.HomePresetsFragment
import lanrozo.app.fragments.homepage.HomeTagFinderFragment
import lanrozo.app.fragments.homepage.toptags.HomeTopTagsFragment
import lanrozo.app.fragments.homepage.trendingtagcollection.HomeTrendingTagCollectionFragment

class HomePagerAdapter(
        fm: FragmentManager?,
        private val pageCount: Int)
    : FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = pageCount

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> HomePresetsFragment()
            1 -> HomeTrendingTagCollectionFragment()
            2 -> HomeTagFinderFragment()
            3 -> HomeCheckerFragment()
            4 -> HomeTopTagsFragment()
            else -> Fragment()
        }
    }

    fun titleFor(position: Int): String {
        return when (position) {
            0 -> App.instance.getString(R.string.presets_title)
            1 -> App.instance.getString(R.string.tag_groups)
            2 -> App.instance.getString(R.string.tagfinder_title)
            3 -> App.instance.getString(R.string.checker_title)
            4 -> App.instance.getString(R.string.top_tags)
            else -> ""
        }
    }
}

/*
 * Sets up a two-page ViewPager with the custom tab bar when the view becomes visible. Tab
 * selection drives the pager through the listener, and page changes move the selected tab back
 * through TabLayoutOnPageChangeListener. The tabs and the pages use the same order.
 */
package lanrozo.app.fragments.homepage.tagcollection

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.util.ViewPagerTabListener
import lanrozo.app.util.extensions.setSlowScroller

class HomeTagCollectionFragment : BaseFragment() {
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: HomeTagCollectionTabBarLayout
    private lateinit var pagerAdapter: TagCollectionPagerAdapter
    private lateinit var tabSelectedListener: ViewPagerTabListener

    private fun setupViewPager() {
        tabSelectedListener = ViewPagerTabListener(viewPager, false)
        tabLayout.setupTabs()

        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        pagerAdapter = TagCollectionPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.removeOnTabSelectedListener(tabSelectedListener)
        tabLayout.addOnTabSelectedListener(tabSelectedListener)
        viewPager.setSlowScroller()
        // A limit of 2 is more than the two pages need, so once created neither page is destroyed
        // while swiping.
        viewPager.offscreenPageLimit = 2
        viewPager.currentItem = 1
        // The pager moves to page 1 and then back, so it always ends on page 0, the first tab.
        viewPager.currentItem = 0
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_tag_collection
    }

    override fun onViewVisible() {
        viewPager = rootView.findViewById(R.id.view_pager)
        tabLayout = rootView.findViewById(R.id.tabLayout)
        setupViewPager()
    }
}

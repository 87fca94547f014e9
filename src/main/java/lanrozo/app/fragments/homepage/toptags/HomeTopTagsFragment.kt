/*
 * Hosts a two-page pager of tag lists under a custom tab bar. Once the view is visible it looks up
 * the pager and the tab bar, builds the tabs, and attaches a TopTagsPagerAdapter built on the
 * child fragment manager. It then keeps the two in step both ways: swiping a page moves the tab
 * bar through TabLayoutOnPageChangeListener, and tapping a tab moves the pager through
 * ViewPagerTabListener.
 */
package lanrozo.app.fragments.homepage.toptags

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.util.ViewPagerTabListener
import lanrozo.app.util.extensions.setSlowScroller

class HomeTopTagsFragment : BaseFragment() {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayoutTrending: HomeTopTagsTabBarLayout

    private lateinit var adapterTrending: TopTagsPagerAdapter
    private lateinit var tabSelectedListener: ViewPagerTabListener

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_top_tags
    }

    override fun onViewVisible() {
        viewPager = rootView.findViewById(R.id.view_pager)
        tabLayoutTrending = rootView.findViewById(R.id.tabLayout)

        setupViewPager()
    }

    private fun setupViewPager() {
        tabSelectedListener = ViewPagerTabListener(viewPager, false)

        tabLayoutTrending.setupTabs()

        // the setup Adapter
        adapterTrending = TopTagsPagerAdapter(childFragmentManager)
        viewPager.adapter = adapterTrending

        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayoutTrending))
        tabLayoutTrending.removeOnTabSelectedListener(tabSelectedListener)
        tabLayoutTrending.addOnTabSelectedListener(tabSelectedListener)
        viewPager.setSlowScroller()

        // A limit of 2 keeps both pages alive, since the adapter has only two.
        viewPager.offscreenPageLimit = 2
        // The pager first goes to TRENDING_TAB (1) and then to TOP250_TAB (0), so it ends on page
        // 0 after a real page change.
        viewPager.currentItem = TopTagsPagerAdapter.TRENDING_TAB
        viewPager.currentItem = TopTagsPagerAdapter.TOP250_TAB
    }
}

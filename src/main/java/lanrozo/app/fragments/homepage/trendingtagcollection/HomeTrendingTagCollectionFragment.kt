/*
 * Shows a three-page pager of collection lists and swaps it for a search-results list whenever the
 * search text shared through the activity's view model is non-blank. onViewVisible looks up the
 * views, builds an empty results adapter and sets up the pager, then starts observing the text.
 * onFilterChanged waits 500 ms after the last change before starting a search, using one shared
 * Handler. performSearch fetches related collections on a background coroutine and applies them on
 * the UI thread only if the text has not changed since. Blank text brings the pager back and
 * clears the results.
 */
package lanrozo.app.fragments.homepage.trendingtagcollection

import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R
import lanrozo.app.adapters.SearchResultsAdapter
import lanrozo.app.callables.input.RelatedCollectionsInput
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.callables.CallableServices
import lanrozo.app.util.ViewPagerTabListener
import lanrozo.app.util.extensions.setSlowScroller
import lanrozo.app.util.extensions.normalizeAndLowercase
import lanrozo.app.viewmodels.InfoOverlayViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HomeTrendingTagCollectionFragment : BaseFragment() {

    private lateinit var searchLayout: RelativeLayout
    private lateinit var searchRecycler: RecyclerView
    private lateinit var noDataView: View
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var searchAdapter: SearchResultsAdapter
    /**
     * Holds the last text after trimming, normalizing and lowercasing; an empty value means no
     * search is active.
     */
    private var currentFilter: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_tending_tag_collection
    }

    /**
     * Scoped to the activity, so search text entered outside this fragment reaches it through
     * searchText.
     */
    private val viewModel: InfoOverlayViewModel by activityViewModels()

    override fun onViewVisible() {
        viewPager = rootView.findViewById(R.id.view_pager)
        tabLayout = rootView.findViewById(R.id.tabLayout)
        searchLayout = rootView.findViewById(R.id.ly_search)
        searchRecycler = rootView.findViewById(R.id.recyclerViewSearch)
        noDataView = rootView.findViewById(R.id.ly_nodata_search)

        layoutManager = LinearLayoutManager(baseActivity)
        searchRecycler.layoutManager = layoutManager
        searchAdapter = SearchResultsAdapter(baseActivity, emptyList(), null)
        searchRecycler.setHasFixedSize(false)
        searchRecycler.adapter = searchAdapter

        // Must run after viewPager and tabLayout are assigned above, because both are lateinit and
        // setupViewPager uses them at once.
        setupViewPager()

        // Registered last so that the first value delivered finds every view and the adapter
        // already set up.
        viewModel.searchText.observe(this) {
            onFilterChanged(it)
        }
    }

    /**
     * Every delayed search is posted here, so the removeCallbacksAndMessages(null) call in
     * onFilterChanged can cancel all of them at once.
     */
    private val handler = Handler()
    /**
     * Every change of the trimmed text cancels any pending search first, so only the last text
     * typed within the delay triggers a request.
     */
    private fun onFilterChanged(filter: String) {
        // Trimmed comparison means adding or removing surrounding spaces neither cancels nor
        // restarts a search.
        if (filter.trim() != this.currentFilter.trim()) {
            handler.removeCallbacksAndMessages(null)
            // The stored value is normalized but the check above compares raw trimmed text, so
            // typing "Cat" after "cat" still differs ("Cat" versus "cat") and schedules the same
            // search again.
            this.currentFilter = filter.trim().normalizeAndLowercase()
            if (currentFilter.isBlank()) {
                searchLayout.visibility = View.GONE
                viewPager.visibility = View.VISIBLE
                tabLayout.visibility = View.VISIBLE
                searchAdapter.setRelatedCollections(emptyList()) // clear search for next search
                searchAdapter.setHighlightTag(null)
            } else {
                // Captured now so the delayed call searches this exact text; performSearch later
                // compares it with currentFilter to spot stale results.
                val query = currentFilter
                // Debounce typing before searching
                handler.postDelayed({ performSearch(query) }, 500)
            }
        }
    }

    private fun performSearch(filter: String) {
        // The delayed call can fire after the fragment is detached or the activity is finishing,
        // so nothing is touched in that case.
        if (!isAdded || baseActivity.isFinishing) return
        searchLayout.visibility = View.VISIBLE
        viewPager.visibility = View.GONE
        tabLayout.visibility = View.GONE
        this.refreshData()
        // The request runs off the main thread, so responses can arrive late or out of order; this
        // is why the filter is checked again before results are applied.
        GlobalScope.launch {
            val output = CallableServices.callRelatedCollections(
                RelatedCollectionsInput(
                    filter
                )
            )
            // Checked again because the fragment can be detached while the request is running.
            if (!isAdded || baseActivity.isFinishing) return@launch
            baseActivity.runOnUiThread {
                setLoading(true)
                // Drops stale responses: if "ca" is followed by "cat", a late "ca" response is
                // ignored because currentFilter is now "cat".
                if (filter == currentFilter) {
                    searchAdapter.setHighlightTag(currentFilter)
                    searchAdapter.setRelatedCollections(output.collections)

                    if (output.collections.isEmpty()) {
                        noDataView.visibility = View.VISIBLE
                        searchRecycler.visibility = View.GONE
                    } else {
                        noDataView.visibility = View.GONE
                        searchRecycler.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: HomeTrendingTagCollectionTabBarLayout
    private lateinit var trendingPagerAdapter: TrendingPagerAdapter
    private lateinit var tabSelectedListener: ViewPagerTabListener

    private fun setupViewPager() {
        tabSelectedListener = ViewPagerTabListener(viewPager, false)
        tabLayout.addDefaultTabs()

        this.trendingPagerAdapter = TrendingPagerAdapter(this.childFragmentManager)
        viewPager.adapter = this.trendingPagerAdapter
        viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayout
            )
        )
        tabLayout.removeOnTabSelectedListener(tabSelectedListener)
        tabLayout.addOnTabSelectedListener(tabSelectedListener)
        viewPager.setSlowScroller()
        // With three pages, a limit of 2 keeps every page alive from any position.
        viewPager.offscreenPageLimit = 2

        viewPager.currentItem = 1
        viewPager.currentItem = 0
    }
}

/*
 * Shows the preset hashtag categories from the activity-scoped view model and swaps the list to a
 * filtered view while a search is active. The categories observer keeps the category adapter
 * current, and the search observer chooses which of the two adapters the RecyclerView shows. The
 * empty-state layout is shown only when a non-empty search has no matches.
 */
package lanrozo.app.fragments.homepage

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.adapters.FilteredPresetAdapter
import lanrozo.app.adapters.PresetCategoryAdapter
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.models.PresetCollection
import lanrozo.app.viewmodels.InfoOverlayViewModel

class HomePresetsFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var presetAdapter: PresetCategoryAdapter
    private lateinit var filterAdapter: FilteredPresetAdapter
    private lateinit var noDataLayout: LinearLayout
    /**
     * Trimmed text of the last handled search; it starts empty, so a first search of only blanks
     * leaves the view unchanged.
     */
    private var searchQuery: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_presets
    }

    override fun onViewVisible() {
        recyclerView = findView(R.id.recyclerView)
        noDataLayout = findView(R.id.ly_nodata)
        recyclerView.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        presetAdapter = PresetCategoryAdapter(baseActivity, emptyList())
        recyclerView.adapter = presetAdapter
        filterAdapter = FilteredPresetAdapter(baseActivity, emptyList())
        // Category updates always go to the category adapter, even while filtered results are
        // shown, so clearing the search shows current data.
        homeViewModel.presetHashtags.observe(viewLifecycleOwner) { hashtags ->
            presetAdapter.setPresetCategories(hashtags.categories ?: emptyList())
        }
        homeViewModel.searchText.observe(viewLifecycleOwner) { filter: String ->
            if (filter.trim() != searchQuery.trim()) {
                searchQuery = filter.trim()
                // A blank query goes back to the category list only if the filtered list is
                // showing; that also hides the empty state and clears the highlight.
                if (filter.isBlank() && recyclerView.adapter != presetAdapter) {
                    recyclerView.adapter = presetAdapter
                    noDataLayout.visibility = View.GONE
                    filterAdapter.setHighlightTag(null)
                } else if (filter.isNotEmpty()) {
                    val presetHashtags = homeViewModel.presetHashtags.value
                    val collections: List<PresetCollection> =
                        presetHashtags?.categories?.map { it.collections }?.flatten() ?: emptyList()
                    filterAdapter.setHighlightTag(searchQuery)
                    // Matching is exact and ignores case: the query "Travel" matches a title or
                    // hashtag "travel" but not "travelgram".
                    filterAdapter.setCollections(collections.filter { collection ->
                        collection.title.equals(searchQuery, ignoreCase = true) ||
                                collection.hashtags.any { it.equals(searchQuery, ignoreCase = true) }
                    })
                    recyclerView.adapter = filterAdapter
                    // The empty state depends on the match count just set; zero matches shows it
                    // over the empty list.
                    noDataLayout.visibility = if (filterAdapter.itemCount == 0) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Scoped to the host activity, so the search text and presets are shared with other fragments
     * of that activity.
     */
    private val homeViewModel: InfoOverlayViewModel by activityViewModels()
}

/*
 * Shows the history tag sets from the database in a paged list that follows the activity-wide
 * search text. onViewVisible binds the views and adapter, then observes the search text, loads the
 * first list and observes pro status. Each new filter rebuilds the paged LiveData in
 * loadPagedList. Its emissions are moved onto the main executor and then given to the adapter by
 * applyPagedList.
 */
package lanrozo.app.fragments.homepage.tagcollection.history

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.adapters.TagHistoryAdapter
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.util.extensions.normalizeAndLowercase
import lanrozo.app.viewmodels.InfoOverlayViewModel

class HomePageHistoryFragment: BaseFragment() {

    private lateinit var layoutManager: RecyclerView.LayoutManager

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: TagHistoryAdapter
    private lateinit var noDataLayout: LinearLayout

    private val viewModel: InfoOverlayViewModel by activityViewModels()
    /**
     * Kept so the next load can detach its observers, so results for an earlier filter stop
     * reaching the adapter.
     */
    private var pagedListLive : LiveData<PagedList<TagSetREntity>>? = null

    /**
     * Holds the normalizeAndLowercase form of the last trimmed search text, and starts empty.
     */
    private var filter: String = ""

    private fun onFilterChanged(text: String){
        // Reload only when the trimmed search text actually changed
        var trimmedText = text.trim()
        // For example, " abc " against a stored "abc" trims equal and skips the reload.
        if(trimmedText != filter.trim()) {
            filter = text.trim().normalizeAndLowercase()
            loadPagedList(filter)
        }
    }

    /**
     * The flag is unused, and any pro-status emission redraws every bound row.
     */
    private fun notifyAdapterChanged(isPro : Boolean?){
        adapter.notifyDataSetChanged()
    }


    /**
     * The parameter shadows the field, and the observer captures it so each emission is applied
     * with the filter its query used.
     */
    private fun loadPagedList(filter : String = ""){
        refreshData()
        var dataSourceFactory = App.instance.mDb.tagSetDao().getTagSetsPaged(ETagSetType.HISTORY, filter)
        if(pagedListLive != null) {
            pagedListLive!!.removeObservers(this)
        }
        var livePagedList = LivePagedListBuilder(dataSourceFactory, defaultLimit).build()
        pagedListLive = livePagedList
        livePagedList.observe(this, Observer { pagedListChanged(filter, it) })
    }

    private fun pagedListChanged(filter : String, pagedList: PagedList<TagSetREntity>){
        // Posting defers applyPagedList to a later main-thread pass, which is why it checks
        // isAdded.
        App.instance.executors.mainThread().execute { applyPagedList(filter, pagedList) }
    }

    private fun applyPagedList(filter: String, pagedList: PagedList<TagSetREntity>){
        // Emissions can arrive after the view is gone; nothing is touched unless isAdded holds.
        if (!isAdded) {
            return
        }
        setLoading(true)
        // Set before submitList so rows bound from the new list see the current filter.
        adapter.setSelectedTag(filter)
        adapter.submitList(pagedList)
        if (isAdded) {
            if (!isRemoving) {
                recyclerView.postDelayed({
                    recyclerView.scrollToPosition(0)
                }, 200)
            }
        }
        // A count of zero shows the empty-state layout in place of the list.
        if(pagedList.count() == 0){
            noDataLayout.visibility = View.VISIBLE
        }else{
            noDataLayout.visibility = View.GONE
        }
    }

    override fun getLayoutResId(): Int
    {
        return R.layout.fragment_home_history
    }

    override fun onViewVisible(){
        recyclerView = findView(R.id.recyclerView)
        noDataLayout = findView(R.id.ly_nodata)

        layoutManager = LinearLayoutManager(context)
        recyclerView.setLayoutManager(layoutManager)
        adapter = TagHistoryAdapter(baseActivity)
        // Must precede setAdapter, since setHasStableIds throws once the adapter has a registered
        // observer.
        adapter.setHasStableIds(true)
        recyclerView.setHasFixedSize(true)
        recyclerView.setAdapter(adapter)
        // Registered after the adapter exists because the load it can trigger ends in
        // applyPagedList, which uses adapter.
        viewModel.searchText.observe(this, Observer
        {
            onFilterChanged(it)
        })
        // Loads with the filter the search observer has just set, or the empty one while it has
        // not run; the observer reloads only once the text differs.
        loadPagedList(filter)
        App.instance.proStatus.observe(this, Observer { notifyAdapterChanged(it) })
    }

    override fun getPostDelay(): Long
    {
        return 1000
    }
}

/*
 * Shows cached tag collections in a vertical list, with subclasses choosing the cache type, tag
 * place and tag set source. onViewVisible sets up the views and adapter, then subscribes to the
 * DAO's LiveData for dataCacheType. Each emission is decoded from JSON on the disk executor and
 * passed back to the main thread, which fills the adapter, scrolls to the top and hides the
 * empty-state layout. Pro status changes redraw all rows.
 */
package lanrozo.app.fragments.homepage.trendingtagcollection.list

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.adapters.TagCollectionAdapter
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.callables.output.CollectionsInfoOutput
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.util.GeneralKTUtil

abstract class CollectionListFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: TagCollectionAdapter
    private lateinit var noDataLayout: LinearLayout
    /**
     * Kept so that a repeat call to observePagedList can detach the previous subscription before
     * attaching the new one.
     */
    private var pagedListLive: LiveData<List<DataCacheEntity>>? = null

    /**
     * Passed to observeEntities to choose which cache rows are listed.
     */
    abstract val dataCacheType: DataCacheEntityTypeRM
    abstract val tagPlace: ETagPlace
    abstract val tagSetSource: ETagSetSource

    override fun getPostDelay() = 200L

    /**
     * The lateinit views and adapter are assigned here, so every method below relies on this
     * having run first.
     */
    override fun onViewVisible() {
        recyclerView = requireView().findViewById(R.id.recyclerView)
        noDataLayout = requireView().findViewById(R.id.ly_nodata)
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        adapter = TagCollectionAdapter(baseActivity, tagSetSource, tagPlace)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        observePagedList()
        // Redraw the items whenever the pro status changes
        App.instance.proStatus.observe(this) { onAdapterRefresh(it) }
    }

    /**
     * Rebinds every row whatever value is emitted.
     */
    private fun onAdapterRefresh(isPro: Boolean?) {
        adapter.notifyDataSetChanged()
    }

    private fun observePagedList() {
        refreshData()
        val localPagedListLive = App.instance.appDatabase.dataCacheDao().observeEntities(dataCacheType)
        // Observers are removed by this fragment as owner, the one they are registered with.
        this.pagedListLive?.removeObservers(this)
        this.pagedListLive = localPagedListLive
        localPagedListLive.observe(this) {
            onPagedListUpdated(it)
        }
    }

    private fun onPagedListUpdated(list: List<DataCacheEntity>) {
        // JSON decoding runs on the disk executor, off the main thread.
        App.instance.executors.diskExecutor.execute {
            applyPagedList(list)
        }
    }

    private fun applyPagedList(list: List<DataCacheEntity>) {
        // The fragment may have been removed while the task waited, and the result is then
        // dropped.
        if (!isAdded) {
            return
        }
        // Each row's data string becomes one CollectionsInfoOutput, in input order, so both lists
        // have equal size.
        val collectionsList =
            list.map { GeneralKTUtil.gson.fromJson(it.data, CollectionsInfoOutput::class.java) }
        // The views are touched on the main thread only.
        App.instance.executors.mainThread().execute { showCollections(list, collectionsList) }
    }

    private fun showCollections(list: List<DataCacheEntity>, collectionsList: List<CollectionsInfoOutput>) {
        adapter.setCollections(collectionsList)
        // The scroll waits 200 ms and is only scheduled while the fragment is attached.
        if (isAdded && !isDetached) {
            recyclerView.postDelayed({
                scrollToTop()
            }, 200L)
        }
        // On an empty list the no-data layout and loading state are left unchanged.
        if (list.isNotEmpty()) {
            setLoading(true)
            noDataLayout.visibility = View.GONE
        }
    }

    private fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }
}

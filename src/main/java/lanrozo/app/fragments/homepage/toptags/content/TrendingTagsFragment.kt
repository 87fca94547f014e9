/*
 * Shows trending tags cached in the app's Room database as a list, with a popularity sort button
 * and a label giving the age of the last update. Once the view is visible it wires up the views.
 * It then observes the cached trending-tag rows, parses each change from JSON on a background
 * executor, and hands the result back to the main thread for the adapter. A second observation on
 * the update-time rows drives the label. Sort clicks change the adapter's sort type and order,
 * then refresh the icon and rebind the list.
 */
package lanrozo.app.fragments.homepage.toptags.content

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.adapters.ETrendingTagsSortType
import lanrozo.app.adapters.TrendingTagsAdapter
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.enums.SortOrder
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.models.TrendingTagsModel
import lanrozo.app.util.GeneralKTUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class TrendingTagsFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: TrendingTagsAdapter
    private lateinit var noDataLayout: LinearLayout

    private var pagedListLive: LiveData<List<DataCacheEntity>>? = null
    private lateinit var popSortButton: MaterialButton
    private lateinit var lastUpdateView: TextView

    private val sortClickListener = View.OnClickListener { onSortButtonClick(it) }

    override fun getLayoutResId(): Int =
        R.layout.fragment_trending_tags_content

    override fun getPostDelay(): Long {
        return 450
    }

    /**
     * Views are looked up through requireView, so this must only run once the fragment's view
     * exists.
     */
    override fun onViewVisible() {
        recyclerView = requireView().findViewById(R.id.recyclerView)
        noDataLayout = requireView().findViewById(R.id.ly_nodata)
        popSortButton = requireView().findViewById(R.id.popularity)
        lastUpdateView = requireView().findViewById(R.id.tv_last_update)

        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        adapter = TrendingTagsAdapter(baseActivity)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter

        observePagedList()

        // The pro flag itself is not used here; any change just forces a full rebind so the
        // adapter can redraw.
        app.proStatus.observe(this) { isPro -> refreshAdapter(isPro) }
        popSortButton.setOnClickListener(sortClickListener)

        app.appDatabase
            .dataCacheDao()
            .observeEntities(DataCacheEntityTypeRM.TREND_TAGS_UPDATE_TIME)
            .observe(this) { updateLastUpdateLabel(it) }
    }

    private fun refreshAdapter(isPro: Boolean?) {
        adapter.notifyDataSetChanged()
    }

    /**
     * The first row's object1 holds the update time in epoch milliseconds. An empty list or a
     * value of zero or less leaves the label unchanged. Anything older than one day shows as a
     * date. Newer times show as whole hours, rounded down and never below 1: 20 minutes ago gives
     * 0 hours, shown as 1 with the singular string, and 150 minutes ago gives 2 with the plural
     * string.
     */
    private fun updateLastUpdateLabel(data: List<DataCacheEntity>) {
        if (data.isNotEmpty()) {
            val lastUpdate: Long = (data[0].object1?.toLong() ?: 0)

            if (lastUpdate > 0) {
                if (lastUpdate < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
                    lastUpdateView.text = getString(
                        R.string.last_update_days,
                        SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date(lastUpdate))
                    )
                else {
                    val lastUpdateHours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - lastUpdate)
                    val lastUpdateShowHours = if (lastUpdateHours < 1) 1 else lastUpdateHours.toInt()

                    lastUpdateView.text =
                        if (lastUpdateShowHours == 1)
                            getString(R.string.last_update_hour, lastUpdateShowHours)
                        else
                            getString(R.string.last_update_hours, lastUpdateShowHours)
                }
            }
        }
    }

    private fun updateSortIcon() {
        // Resetting to the neutral icon first means the DEFAULT sort type, which maps to null
        // below, ends with sort_none.
        popSortButton.icon =
            ContextCompat.getDrawable(context ?: app, R.drawable.sort_none)

        when (adapter.sortType) {
            ETrendingTagsSortType.POPULARITY -> popSortButton
            ETrendingTagsSortType.DEFAULT -> null
        }?.let {
            it.icon =
                ContextCompat.getDrawable(
                    context ?: app, when {
                        adapter.sortOrder == SortOrder.TOP_BOTTOM -> R.drawable.sort_up_down
                        adapter.sortOrder == SortOrder.BOTTOM_TOP -> R.drawable.sort_down_up
                        else -> R.drawable.sort_none
                    }
                )
        }
    }

    private fun observePagedList() {
        refreshData()

        val newData = app
            .appDatabase
            .dataCacheDao()
            .observeEntities(DataCacheEntityTypeRM.TRENDING_TAGS)

        // Detaching observers from any earlier LiveData keeps repeated calls from stacking
        // observers that would each trigger a reload.
        pagedListLive?.run {
            removeObservers(this@TrendingTagsFragment)
        }
        pagedListLive = newData

        pagedListLive?.observe(this) { onPagedListChanged(it) }
    }

    private fun onPagedListChanged(newData: List<DataCacheEntity>) {
        // JSON parsing for the whole list runs off the main thread.
        app.executors.cachedExecutor.execute { applyPagedList(newData) }
    }

    private fun applyPagedList(newData: List<DataCacheEntity>) {
        // The fragment may have been detached while this job waited on the executor, so it stops
        // here if so.
        if (isAdded) {
            setLoading(true)
            val newList: MutableList<TrendingTagsModel> = ArrayList(newData.size)
            // Each row's data is one TrendingTagsModel as JSON, and the list keeps the row order
            // from the query.
            for (entity in newData) newList.add(GeneralKTUtil.gson.fromJson(entity.data, TrendingTagsModel::class.java))
            // The views are touched on the main thread only.
            app.executors.mainThread().execute { showTrendingTags(newData, newList) }
        }
    }

    private fun showTrendingTags(newData: List<DataCacheEntity>, newList: List<TrendingTagsModel>) {
        if (isAdded) {
            adapter.trendingTags = newList

            scheduleScrollToTop()

            // For an empty result the no-data layout keeps whatever visibility it already had.
            if (newData.size != 0) {
                setLoading(true)
                noDataLayout.visibility = View.GONE
            }
        }
    }

    private fun scheduleScrollToTop() {
        if (isAdded) {
            if (!isRemoving) {
                // The scroll is posted 200 ms later, after the adapter has taken the new list, and
                // is skipped while the fragment is being removed.
                recyclerView.postDelayed({ scrollToTop() }, 200)
            }
        }
    }

    private fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Repeated clicks on the popularity button cycle through three states. DEFAULT goes to
     * POPULARITY with TOP_BOTTOM, which goes to POPULARITY with BOTTOM_TOP. That goes to DEFAULT
     * with the order left at BOTTOM_TOP, and because the type then differs, the next click starts
     * again at TOP_BOTTOM.
     */
    private fun onSortButtonClick(view: View) {
        val toSortType = if (view === popSortButton) {
            ETrendingTagsSortType.POPULARITY
        } else {
            ETrendingTagsSortType.DEFAULT
        }

        if (toSortType == adapter.sortType) {
            when {
                adapter.sortOrder == SortOrder.BOTTOM_TOP -> adapter.sortType = ETrendingTagsSortType.DEFAULT
                adapter.sortOrder == SortOrder.TOP_BOTTOM -> adapter.sortOrder = SortOrder.BOTTOM_TOP
            }
        } else {
            adapter.sortType = toSortType
            adapter.sortOrder = SortOrder.TOP_BOTTOM
        }

        updateSortIcon()
        adapter.notifyDataSetChanged()
    }
}

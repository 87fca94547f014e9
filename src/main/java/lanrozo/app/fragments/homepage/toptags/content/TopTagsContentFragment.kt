/*
 * Shows the cached Top 250 tag list with a popularity sort toggle and a "last updated" caption.
 * Once the view is visible it sets up the list and observes two database queries. The first
 * returns the cached TOP_TAGS rows; their JSON is parsed on a background executor and the result
 * is handed back to the main thread for the adapter. The second returns the TOP_TAGS_UPDATE_TIME
 * row, which drives the caption. Changes in pro status and sort clicks only redraw the adapter,
 * and the adapter's sortType and sortOrder fields decide the ordering.
 */
package lanrozo.app.fragments.homepage.toptags.content

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.adapters.ETopTagsSortType
import lanrozo.app.adapters.TopTagsAdapter
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.enums.SortOrder
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.models.TopTagsModel
import lanrozo.app.util.GeneralKTUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class TopTagsContentFragment : BaseFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_top_tags_content
    }

    override fun getPostDelay() : Long {
        return 450L
    }

    private lateinit var recyclerView: RecyclerView

    private lateinit var mLayoutManager: RecyclerView.LayoutManager

    private lateinit var mAdapter: TopTagsAdapter

    private lateinit var ly_nodata: LinearLayout

    /**
     * Holds the current TOP_TAGS query, so a repeat call to observeTopTags can drop the old
     * observers before it binds the new query.
     */
    private lateinit var pagedListLive: LiveData<List<DataCacheEntity>>

    private lateinit var popSortBt: MaterialButton

    private lateinit var tvLastUpdate: TextView

    override fun onViewVisible() {
        recyclerView = findViewById(R.id.recyclerView) as RecyclerView
        ly_nodata = findViewById(R.id.ly_nodata) as LinearLayout
        popSortBt = findViewById(R.id.popularity) as MaterialButton
        tvLastUpdate = findViewById(R.id.tv_last_update) as TextView

        mLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = mLayoutManager

        mAdapter = TopTagsAdapter(baseActivity)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = mAdapter
        observeTopTags()

        // Each change in pro status only triggers a full redraw of the rows.
        App.getApp().proStatus.observe(this) { onRefreshRequested(it) }

        popSortBt.setOnClickListener(sortClickListener)

        App.getApp().appDatabase.dataCacheDao().observeEntities(DataCacheEntityTypeRM.TOP_TAGS_UPDATE_TIME).observe(this, { updateLastUpdateText(it) })
    }

    private val sortClickListener: View.OnClickListener = View.OnClickListener {
        onSortButtonClicked(it)
    }

    private fun onRefreshRequested(isPro: Boolean?) {
            mAdapter.notifyDataSetChanged()
    }

    /**
     * Turns the stored time into a caption: a time more than a day old shows its date, and a newer
     * one shows whole hours, never fewer than one. Example: 90 minutes ago gives a diff of
     * 5,400,000 ms, which is 1 hour, so the singular string is used; 30 minutes ago gives 0 hours,
     * which is raised to 1.
     */
    private fun updateLastUpdateText(list: List<DataCacheEntity>){
        if (!list.isEmpty()) {
            // The value is compared with System.currentTimeMillis, so it is read as epoch
            // milliseconds. A null value, a value of zero or an empty list leaves the caption
            // unchanged.
            val time = list[0].object1?.toLong() ?: 0L
            if (time > 0) {
                if (time < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)) {
                    val dateString = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date(time))
                    tvLastUpdate.text = getString(R.string.last_update_days, dateString)
                } else {
                    val diff = System.currentTimeMillis() - time
                    var hours = TimeUnit.MILLISECONDS.toHours(diff)
                    if (hours < 1L) hours = 1
                    val hoursInt = hours.toInt()

                    tvLastUpdate.text = if (hoursInt == 1)
                        getString(R.string.last_update_hour, hoursInt)
                    else
                        getString(R.string.last_update_hours, hoursInt)
                }
            }
        }
    }

    /**
     * Resets the button to the neutral icon, then, when popularity sort is active, picks the arrow
     * icon for the current order.
     */
    private fun updateSortIcon() {
        val context: Context = getContext() ?: App.getApp()
        val res: Int

        popSortBt.icon =
                ContextCompat.getDrawable(context,
                        R.drawable.sort_none)

        // Only POPULARITY maps to a button; DEFAULT keeps the neutral icon set just above.
        val sortButton: MaterialButton? =
                when (mAdapter.sortType) {
                    ETopTagsSortType.DEFAULT -> null
                    ETopTagsSortType.POPULARITY -> popSortBt
                }

        if (sortButton != null) {
            res = if (mAdapter.sortOrder == SortOrder.TOP_BOTTOM)
                R.drawable.sort_up_down
            else if (mAdapter.sortOrder == SortOrder.BOTTOM_TOP) {
                R.drawable.sort_down_up
            } else {
                R.drawable.sort_none
            }
            sortButton.icon = ContextCompat.getDrawable(context, res)
        }
    }

    /**
     * Calls refreshData, then binds to the TOP_TAGS rows; each emission goes through
     * onTopTagsLoaded.
     */
    private fun observeTopTags() {
        refreshData()

        val dataSource =
                App.getApp()
                        .appDatabase
                        .dataCacheDao()
                        .observeEntities(DataCacheEntityTypeRM.TOP_TAGS)

        if (::pagedListLive.isInitialized) {
            pagedListLive.removeObservers(this)
        }
        pagedListLive = dataSource
        pagedListLive.observe(this, Observer<List<DataCacheEntity>> { list -> onTopTagsLoaded(list) })
    }

    private fun onTopTagsLoaded(list: List<DataCacheEntity>) {
        // Parsing the JSON runs on the cached executor, off the main thread.
        App.getApp().executors.cachedExecutor.execute(Runnable{
                applyTopTags(list)
            })
    }

    private fun applyTopTags(list: List<DataCacheEntity>) {
        // isAdded is checked again on the main thread in showTopTags, because the fragment can be
        // detached while parsing runs.
        if (isAdded) {
            val adapterList: ArrayList<TopTagsModel> = ArrayList(list.size)

            for (entity in list) {
                // Each row's data field is parsed into one TopTagsModel, and the rows keep their
                // order.
                val model = GeneralKTUtil.gson.fromJson(entity.data, TopTagsModel::class.java)
                adapterList.add(model)
            }
            // The views are touched on the main thread only.
            App.getApp().executors.mainThread().execute { showTopTags(list, adapterList) }
        }
    }

    private fun showTopTags(list: List<DataCacheEntity>, adapterList: List<TopTagsModel>) {
        if (isAdded) {
            mAdapter.items = adapterList

            if (isAdded && !isRemoving) {
                // The scroll is posted 200 ms later, so the list goes back to its first row after
                // the new items are set.
                recyclerView.postDelayed({ scrollToTop() }, 200)
            }

            // When there is at least one row, setLoading(true) is called and the empty-state panel
            // is hidden; an empty list leaves both as they were.
            if (list.size != 0) {
                setLoading(true)
                ly_nodata.visibility = View.GONE
            }
        }
    }

    private fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    /**
     * Cycles the sort. A new type starts at TOP_BOTTOM. Tapping the active type again changes
     * TOP_BOTTOM to BOTTOM_TOP, and the next tap returns the type to DEFAULT but keeps the order.
     * Example: starting from DEFAULT, successive taps give POPULARITY with TOP_BOTTOM, then
     * POPULARITY with BOTTOM_TOP, then DEFAULT with BOTTOM_TOP.
     */
    private fun onSortButtonClicked(view: View) {
        val newSortType =
                if (view == popSortBt) {
                    ETopTagsSortType.POPULARITY
                } else {
                    ETopTagsSortType.DEFAULT
                }

        if (newSortType == mAdapter.sortType) {
            if (mAdapter.sortOrder == SortOrder.BOTTOM_TOP) {
                mAdapter.sortType = ETopTagsSortType.DEFAULT
            } else if (mAdapter.sortOrder == SortOrder.TOP_BOTTOM) {
                mAdapter.sortOrder = SortOrder.BOTTOM_TOP
            }
        } else {
            mAdapter.sortType = newSortType
            mAdapter.sortOrder = SortOrder.TOP_BOTTOM
        }

        updateSortIcon()
        // Redraws every row under the new sortType and sortOrder.
        mAdapter.notifyDataSetChanged()
    }
}

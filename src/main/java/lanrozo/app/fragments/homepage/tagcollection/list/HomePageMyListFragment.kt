/*
 * Shows the user's own tag lists in a paged list filtered by the activity-wide search text, with a
 * button to create a list and an upgrade prompt. onViewVisible binds views, wires clicks, observes
 * pro status and search text, then loads the first list. Each filter change rebuilds the paged
 * LiveData in loadPagedList. Its emissions move to the main executor, and applyPagedList submits
 * them and sets the empty-state and upgrade views. The upgrade prompt is decided both there and in
 * updateUpgradeVisibility, which apply the same rule.
 */
package lanrozo.app.fragments.homepage.tagcollection.list

import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditActivity
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditInput
import lanrozo.app.activities.tagview.EAdvanceViewType
import lanrozo.app.adapters.TagListAdapter
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSetREntity
import lanrozo.app.billing.BillingHelper
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.extensions.normalizeAndLowercase
import lanrozo.app.viewmodels.InfoOverlayViewModel

class HomePageMyListFragment: BaseFragment()
{

    private lateinit var layoutManager: RecyclerView.LayoutManager

    private lateinit var recyclerView: RecyclerView
    private lateinit var addTagButton: Button
    private lateinit var adapter: TagListAdapter
    private lateinit var noDataLayout: LinearLayout
    private lateinit var upgradeTextView: TextView


    private val viewModel: InfoOverlayViewModel by activityViewModels()
    /**
     * Kept only so the next load can detach its observers and stop stale results.
     */
    private var pagedListLive : LiveData<PagedList<TagSetREntity>>? = null

    /**
     * The normalizeAndLowercase form of the last trimmed search text, which stays empty until the
     * search observer changes it.
     */
    private var filter: String = ""




    private fun onUpgradeClicked(view: View){
        BillingHelper.showProDialog(baseActivity)
    }

    private fun onAddTagClicked(view: View)
    {
        // The editor gets its input as JSON under the "input" key, written with the shared Gson
        // instance, so the receiving side must read that key and shape. Here it opens in CREATE
        // mode with a blank TagSetREntity of source USER_CREATED and type LIST.
        baseActivity.startActivity(Intent(baseActivity, AdvancedTagGenerateEditActivity::class.java).apply{
            putExtra("input",
                GeneralKTUtil.gson.toJson(AdvancedTagGenerateEditInput("", EAdvanceViewType.CREATE,
                    TagSetREntity("",ETagSetSource.USER_CREATED, ETagSetType.LIST))))
        })
    }

    /**
     * proStatus is not read. With itemCount 0 and BillingHelper.isAvailable() false the prompt is
     * VISIBLE, and in every other case it is GONE, matching the check in applyPagedList.
     */
    private fun updateUpgradeVisibility(proStatus : Boolean?){
        if(adapter.itemCount == 0 && !BillingHelper.isAvailable()){
            upgradeTextView.visibility = View.VISIBLE
        }else {
            upgradeTextView.visibility = View.GONE
        }
    }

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
     * The parameter shadows the field, and the observer captures it so each emission is applied
     * with the filter its query used.
     */
    private fun loadPagedList(filter : String = ""){
        refreshData()
        var dataSourceFactory = App.instance.mDb.tagSetDao().getTagSetsPaged(ETagSetType.LIST,filter)
        if(pagedListLive != null) {
            // Without this, the previous filter's LiveData would keep delivering lists to the
            // adapter.
            pagedListLive!!.removeObservers(this)
        }
        var livePagedList = LivePagedListBuilder(dataSourceFactory, defaultLimit).build()
        pagedListLive = livePagedList
        livePagedList.observe(this, Observer { pagedListChanged(filter, it) })
    }

    private fun pagedListChanged(filter: String, pagedList: PagedList<TagSetREntity>){
        // Running later on the main executor is why applyPagedList checks isAdded.
        App.instance.executors.mainThread().execute { applyPagedList(filter, pagedList) }
    }

    private fun applyPagedList(filter : String, pagedList: PagedList<TagSetREntity>) {
        // Emissions can arrive after the view is gone; nothing is touched unless isAdded holds.
        if(!isAdded){
            return
        }
        setLoading(true)
        // Set before submitList so newly bound rows see the current query.
        adapter.setQuery(filter)
        adapter.submitList(pagedList)
        if(isAdded) {
            // The 200 ms delay lets the jump to the top follow the submitted list.
            recyclerView.postDelayed({
                recyclerView.scrollToPosition(0)
            }, 200)
        }
        if(pagedList.count() == 0){
            noDataLayout.visibility = View.VISIBLE
        }else{
            noDataLayout.visibility = View.GONE
        }

        // Uses the new list's count rather than adapter.itemCount, so zero rows with billing
        // unavailable shows the prompt.
        if(pagedList.count() == 0 && !BillingHelper.isAvailable()){
            upgradeTextView.visibility = View.VISIBLE
        }else{
            upgradeTextView.visibility = View.GONE
        }
    }

    override fun getLayoutResId(): Int
    {
        return R.layout.fragment_home_my_list
    }

    override fun onViewVisible(){
        recyclerView = findView(R.id.recyclerView)
        noDataLayout = findView(R.id.ly_nodata)
        addTagButton = findView(R.id.add_tag)
        upgradeTextView = findView(R.id.tv_nodata_upgrade_to_pro)
        // The overload taking Html.FROM_HTML_MODE_LEGACY exists from API 24 (N), and older devices
        // use the deprecated one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            upgradeTextView.text = Html.fromHtml(baseActivity.getString(R.string.upgrade_to_pro_my_list), Html.FROM_HTML_MODE_LEGACY)
        }else{
            @Suppress("DEPRECATION")
            upgradeTextView.text = Html.fromHtml(baseActivity.getString(R.string.upgrade_to_pro_my_list))
        }
        upgradeTextView.setOnClickListener { onUpgradeClicked(it) }
        addTagButton.setOnClickListener { onAddTagClicked(it) }
        layoutManager = LinearLayoutManager(context)
        recyclerView.setLayoutManager(layoutManager)
        adapter = TagListAdapter(baseActivity)
        // Must come before setAdapter, since setHasStableIds throws once the adapter has a
        // registered observer.
        adapter.setHasStableIds(true)
        recyclerView.setHasFixedSize(true)
        recyclerView.setAdapter(adapter)
        // Registered after the adapter exists because updateUpgradeVisibility reads
        // adapter.itemCount. A call made before any list is submitted sees 0 items until
        // applyPagedList sets the prompt from real data.
        App.instance.proStatus.observe(this, Observer { updateUpgradeVisibility(it) })
        viewModel.searchText.observe(this, Observer { onFilterChanged(it) })
        // Loads with the filter the search observer has just set, or the empty one while it has
        // not run.
        loadPagedList(filter)
    }

    override fun getPostDelay(): Long
    {
        return 1000
    }
}

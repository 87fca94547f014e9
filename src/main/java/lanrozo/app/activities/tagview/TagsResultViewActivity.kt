/*
 * Lists tag collections read from a JSON intent extra. If none were passed but the input's tag
 * entity has tags, it fetches collections related to the first tag in the background. The results
 * are then handed to the adapter on the UI thread. A scroll listener switches the adapter's
 * dimming by how far the list has scrolled. After creation, the activity either shows the pro
 * dialog, chosen at random with a remotely configured probability, or requests a review. Showing
 * the dialog sets a flag, and the next onResume3 uses that flag to ask for a rating.
 */
package lanrozo.app.activities.tagview

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.TagResultAdapter
import lanrozo.app.billing.BillingHelper
import lanrozo.app.callables.CallableServices
import lanrozo.app.callables.input.RelatedCollectionsInput
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.RemoteConfigParam
import lanrozo.app.util.extensions.normalizeTag
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TagsResultViewActivity : BaseActivity() {
    private lateinit var input: TagsResultViewActivityInput
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: TagResultAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager


    /**
     * This is set only when onPostCreate shows the pro dialog. The next onResume3 clears it, so
     * the rating prompt fires once.
     */
    private var pendingInterstitial = false

    /**
     * The new status value is ignored, and every row is rebound.
     */
    private fun onProStatusChanged(isPro: Boolean?) {
        adapter.notifyDataSetChanged()
    }

    override fun getToolbarMode() = ToolbarMode.TITLE

    override fun onResume3() {
        super.onResume3()
        if (pendingInterstitial) {
            pendingInterstitial = false
            App.instance.socRateManager.maybeShowReview(this)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_result_view)
        recyclerView = this.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        this.input = GeneralKTUtil.gson.fromJson(
            this.intent.extras?.getString("input"),
            TagsResultViewActivityInput::class.java
        )
        // An empty list here still counts as "nothing passed", so the related-collections fetch
        // below can start.
        if (input.tagCollections == null)
            input.tagCollections = listOf()
        adapter = TagResultAdapter(this, input)
        recyclerView.setHasFixedSize(false)
        recyclerView.adapter = adapter
        App.instance.proStatus.observe(this, { this.onProStatusChanged(it) })
        // The fetch runs only when no collections came in and the entity has at least one tag, so
        // tags[0] exists.
        if (input.tagCollections!!.isEmpty() && !input.tagEntity?.tags.isNullOrEmpty()) {
            showProgressInActivity()
            GlobalScope.launch {
                val firstTag = input.tagEntity!!.tags[0]!!.tag.normalizeTag()
                val output = CallableServices.callRelatedCollections(RelatedCollectionsInput(firstTag))
                input.tagCollections = output.collections
                // Adapter changes and hiding the progress indicator must happen on the main
                // thread.
                runOnUiThread {
                    adapter.setRelatedCollections(input.tagCollections)
                    dismissProgressInActivity()
                }
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // This is a running total of vertical scroll in pixels, compared with half the item
            // count. With 40 items, half is 20: after 25 px of downward scroll the dimming turns
            // off, and at 10 px it stays on.
            private var totalScrollY = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalScrollY += dy
                val half = adapter.itemCount / 2
                var shouldHideHeader = totalScrollY > half
                // With zero items, half is 0, so any scroll would pass the first check; this line
                // keeps the list dimmed in that case.
                if (shouldHideHeader) shouldHideHeader = adapter.itemCount > 0
                adapter.setDimmed(!shouldHideHeader)
            }
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        title = getString(R.string.created_collection)
        val probability = RemoteConfigParam.ProbabilityOfSubscriptionPageOnUserList.instance.getValue()
        // A probability of 0.0001 or less counts as off and always requests a review. At 0.3,
        // about 30% of creations show the pro dialog.
        if (probability > 0.0001) {
            if (Math.random() < probability) {
                BillingHelper.showProDialog(this)
                pendingInterstitial = true
            } else App.instance.requestReview(this)
        } else App.instance.requestReview(this)
    }
}

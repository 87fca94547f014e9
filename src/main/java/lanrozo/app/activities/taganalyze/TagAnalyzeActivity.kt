/*
 * Shows a list of tags passed in as JSON, lets the user sort it by tag length or by popularity,
 * and copies the selected tags. onCreate parses the input and builds the adapter, then observes
 * stored popularity analyses and the pro status. Each analysis emission writes popularity into the
 * adapter elements and re-sorts them with the current sortType and sortOrder. Each pro status
 * emission redraws the list, updates the pro banner and runs the tag analyzer in a coroutine.
 * onPostCreate uses a remote-config probability to choose between the pro dialog and a store
 * review request, and onResume2 requests the review after the dialog.
 */
package lanrozo.app.activities.taganalyze

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.lifecycle.lifecycleScope
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.TagAnalyzeAdapter
import lanrozo.app.adapters.TagAnalyzeContentAdapterElement
import lanrozo.app.algorithm.TagAnalyzeRunner
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.TagAnalysisREntity
import lanrozo.app.billing.BillingHelper
import lanrozo.app.customview.ProRequiredSummaryView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.SortOrder
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.RemoteConfig
import lanrozo.app.util.RemoteConfigParam
import lanrozo.app.util.extensions.removeDiaz
import kotlinx.coroutines.launch
import java.util.Date

class TagAnalyzeActivity : BaseActivity() {

    private lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView;
    private lateinit var adapter: TagAnalyzeAdapter;
    private lateinit var layoutManager: androidx.recyclerview.widget.RecyclerView.LayoutManager;
    private lateinit var input: TagAnalyzeActivityInput
    private lateinit var letterSortButton: com.google.android.material.button.MaterialButton;
    private lateinit var popularitySortButton: com.google.android.material.button.MaterialButton;
    private lateinit var copyButton: ImageButton
    private lateinit var proRequiredView: ProRequiredSummaryView

    /**
     * sortType and sortOrder together choose the list order. sortOrder stays null until the first
     * sort click, and while it is null sortElements keeps the input order.
     */
    private var sortType: EAnalyzeSortType = EAnalyzeSortType.DEFAULT
    private var sortOrder: SortOrder? = null
    /**
     * Set only in onPostCreate when the pro dialog opens, so the review request waits for the next
     * onResume2.
     */
    private var pendingProCheck: Boolean = false

    override fun getToolbarMode(): ToolbarMode {
        return ToolbarMode.TITLE
    }

    /**
     * The flag is cleared before the request, so one shown dialog leads to one review request, not
     * one on every later resume.
     */
    override fun onResume2() {
        super.onResume2()

        if (pendingProCheck) {
            pendingProCheck = false

            App.app.requestReview(this)
        }
    }

    /**
     * Popularity is written into the adapter's existing elements, and then the whole list is
     * re-sorted, because new values can move elements under the popularity sort.
     */
    private fun onTagsLoaded(analysisData: List<TagAnalysisREntity>) {
        applyPopularity(adapter.getAnalyzeData(), analysisData)

        adapter.setAnalyzeData(sortElements(adapter.getAnalyzeData(), sortType, sortOrder))
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns silently when copying is not allowed. Otherwise it posts the selected tags with a
     * visible-tag limit: Int.MAX_VALUE when billing is available or the ANALYZE action is free,
     * and the remote config maximum for free users in every other case.
     */
    private fun onCopyClicked(v: View) {
        if (!isActionAllowed(EUserActions.COPY_ANALYZE)) {
            return
        }

        var userTags = adapter.getSelectedTags().map{ViewTagData(it)}.toMutableList();

        App.app.dataRepository.getCopyRequests().postValue(
            Pair(
                ViewTagCollectionData(
                    title = input.title,
                    userTags = userTags,
                    tagPlace = ETagPlace.ANALYZE,
                    originalTagString = input.originalTagString,
                    source = input.source,
                ), if (BillingHelper.isAvailable() || EUserActions.ANALYZE.isFree) Int.MAX_VALUE
                else RemoteConfig.getMaxVisibleTagForFreeUsers()
            )
        )
    }

    /**
     * Runs on every pro status emission, whatever the value, null included. The analysis runs in a
     * lifecycle-bound coroutine, and only after it returns is the negative blur cleared and the
     * list redrawn again.
     */
    private fun onPurchaseStateChanged(isPurchased: Boolean?) {
        adapter.notifyDataSetChanged()
        updateProRequiredVisibility()

        lifecycleScope.launch {
            TagAnalyzeRunner(input.tags.map { it.removeDiaz() }).analyze()
            adapter.setBlurNegative(false)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Negative popularity always sorts last in both orders. For example, with TOP_BOTTOM, 5.0
     * comes before 2.0 and -1.0 stays at the end. Two negative values compare equal, so they keep
     * their order.
     */
    fun compareByPopularity(aP: Double, bP: Double, sortOrder: SortOrder): Int {
        // Non-negative values use Double.compareTo, negated for TOP_BOTTOM, so BOTTOM_TOP puts 2.0
        // before 5.0. Exactly 0.0 is not negative and sorts with the other values.
        return when {
            aP < 0 -> if (bP < 0) 0 else 1
            bP < 0 -> -1
            else -> aP.compareTo(bP) * (if (sortOrder == SortOrder.TOP_BOTTOM) -1 else 1)
        }
    }

    private val sortClickListener: View.OnClickListener = View.OnClickListener {
        onSortButtonClicked(it)
    }

    /**
     * Repeated clicks on one button cycle through TOP_BOTTOM, BOTTOM_TOP and then DEFAULT.
     * Clicking the other button, or the same button after DEFAULT, starts again at TOP_BOTTOM.
     * After DEFAULT, sortOrder still holds BOTTOM_TOP, but sorting and icons ignore it while the
     * type is DEFAULT.
     */
    private fun onSortButtonClicked(v: View) {
        if (!isActionAllowed(EUserActions.ANALYZE_SORT)) {
            return
        }

        val previousSortType = sortType
        val previousSortOrder = sortOrder

        sortType = when (v) {
            letterSortButton -> EAnalyzeSortType.LETTER
            popularitySortButton -> EAnalyzeSortType.POPULARITY
            else -> EAnalyzeSortType.DEFAULT
        }

        if (previousSortType == sortType) {
            if (previousSortOrder == SortOrder.BOTTOM_TOP) {
                sortType = EAnalyzeSortType.DEFAULT
            } else if (previousSortOrder == SortOrder.TOP_BOTTOM) {
                sortOrder = SortOrder.BOTTOM_TOP
            }
        } else {
            sortOrder = SortOrder.TOP_BOTTOM
        }

        updateSortIcons()

        adapter.setAnalyzeData(
            sortElements(
                adapter.getAnalyzeData(),
                sortType,
                sortOrder,
            )
        )
        adapter.notifyDataSetChanged()
    }

    /**
     * Both buttons are first reset to the neutral icon, so at most one shows a direction, and
     * under DEFAULT neither does.
     */
    private fun updateSortIcons() {
        letterSortButton.icon = getDrawable(R.drawable.sort_none)
        popularitySortButton.icon = getDrawable(R.drawable.sort_none)
        val activeSortButton: com.google.android.material.button.MaterialButton? = when (sortType) {
            EAnalyzeSortType.DEFAULT -> null
            EAnalyzeSortType.LETTER -> letterSortButton
            EAnalyzeSortType.POPULARITY -> popularitySortButton
        }
        if (activeSortButton != null) {
            val sortIcon = when (sortOrder) {
                SortOrder.TOP_BOTTOM -> R.drawable.sort_up_down
                SortOrder.BOTTOM_TOP -> R.drawable.sort_down_up
                else -> R.drawable.sort_none
            }
            activeSortButton.icon = getDrawable(sortIcon)
        }
    }

    private fun updateProRequiredVisibility() {
        proRequiredView.visibility =
            if (BillingHelper.isAvailable()) View.GONE else View.VISIBLE
    }

    private fun sortElements(
        adapterElements: List<TagAnalyzeContentAdapterElement>,
        sortType: EAnalyzeSortType,
        sortOrder: SortOrder?,
    ): List<TagAnalyzeContentAdapterElement> {
        return adapterElements.sortedWith()
        { a: TagAnalyzeContentAdapterElement, b: TagAnalyzeContentAdapterElement ->
            when {
                sortOrder == null || sortType == EAnalyzeSortType.DEFAULT -> a.index.compareTo(b.index)
                // Masked elements go after unmasked ones. The rest compare by tagLength, reversed
                // for TOP_BOTTOM, so lengths 3 and 7 put 7 first. The direction comes from the
                // sortOrder field, which both call sites also pass as the parameter.
                sortType == EAnalyzeSortType.LETTER -> {
                    when {
                        a.isMasked -> 1
                        b.isMasked -> -1
                        else -> a.tagLength.compareTo(b.tagLength) * (if (this.sortOrder == SortOrder.TOP_BOTTOM) -1 else 1)
                    }
                }
                sortType == EAnalyzeSortType.POPULARITY -> compareByPopularity(a.popularity, b.popularity, sortOrder)
                else -> -1
            }
        }
    }

    /**
     * For each analysis row, every element with an equal tag takes that row's popularity. Elements
     * with no row keep their value, and when two rows share a tag the later row wins.
     */
    private fun applyPopularity(elements: List<TagAnalyzeContentAdapterElement>, popularityData: List<TagAnalysisREntity>) {
        for (popularity in popularityData) {
            elements.filter { element -> element.tag == popularity.tag }.forEach { it.popularity = popularity.popularity }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_analyze)
        recyclerView = findViewById(R.id.recyclerView)
        letterSortButton = findViewById(R.id.letters)
        popularitySortButton = findViewById(R.id.popularity)
        proRequiredView = findViewById(R.id.pro_required)
        // The copy button lives in the toolbar layout and starts hidden, although its click
        // listener is attached below.
        copyButton = findViewById<ViewGroup>(R.id.toolbar).findViewById(R.id.copy)
        copyButton.visibility = View.GONE

        recyclerView.setHasFixedSize(true);
        layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Any throwable in this block is caught and ignored, so none of the setup after the
        // failing step runs, including the observers and click listeners.
        try {
            input = GeneralKTUtil.gson.fromJson(
                intent.extras?.getString("input"),
                TagAnalyzeActivityInput::class.java,
            );


            // Each element keeps its input position as its index, which the DEFAULT order uses.
            // Tags are cleaned with removeDiaz, the same form passed to the analysis query and to
            // the analyzer.
            adapter = TagAnalyzeAdapter(
                this,
                input.tags.mapIndexed { i: Int, s: String -> TagAnalyzeContentAdapterElement(i, s.removeDiaz()) },
                true
                );

            recyclerView.setAdapter(adapter)

            // Each emission of stored analyses for the cleaned tags, queried with Date(0) as the
            // date argument, goes to onTagsLoaded, either before or after the pro status callback.
            App.app.appDatabase.getTagAnalysisDao()
                .getTagAnalysesLive(input.tags.map { it.removeDiaz() }, Date(0))
                .observe(this, {this.onTagsLoaded(it)})


            letterSortButton.setOnClickListener(sortClickListener)
            popularitySortButton.setOnClickListener(sortClickListener)


            copyButton.setOnClickListener({
                onCopyClicked(it)
            })


            App.app.proStatus.observe(this) { isPurchased ->
                onPurchaseStateChanged(isPurchased)
            }
        } catch (ex: Throwable) {
        }

        // This runs after the try, so the banner follows billing state even when setup failed;
        // proRequiredView is assigned before the try.
        updateProRequiredVisibility()
    }


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        title = getString(R.string.analyze)

        // purchase
        val probability = RemoteConfigParam.ProbabilityOfSubscriptionPageOnUserList.instance.value.toDouble()
        // A probability at or below 0.0001 skips the draw and requests a review directly.
        // Otherwise, with a probability of 0.25, a draw of 0.1 opens the pro dialog and defers the
        // review, while a draw of 0.6 requests the review at once.
        if (probability > 0.0001) {
            // open purchase dialog according to remote config
            val rnd =  Math.random()
            if (rnd < probability) {
                BillingHelper.showProDialog(this)
                pendingProCheck = true
            } else {
                // show store rating
                App.app.requestReview(this)
            }
        } else {
            // show store rating
            App.app.requestReview(this)

        }
    }
}

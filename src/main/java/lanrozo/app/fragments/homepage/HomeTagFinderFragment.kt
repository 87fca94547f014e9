/*
 * Runs the home screen's tag search: a typed or suggested tag is either queued as a single unique
 * TagFinderWorker job or passed to the advanced generator screen, and the results come back
 * through app-wide LiveData. While the repository's loading flag is true a progress dialog is
 * shown, and when it turns false searchFinished is posted on the activity-scoped view model. Each
 * list of pending messages schedules timed text on the progress panel through one shared Handler.
 * A new finder result then either turns the visible panel into a tappable completed state or opens
 * the result screen at once. All views are bound in onViewVisible before any observer is
 * registered, because the observers write to those views.
 */
package lanrozo.app.fragments.homepage

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.text.Html
import android.text.Spanned
import android.text.SpannableString
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.android.material.button.MaterialButton
import dravirio.soc.src.models.SpannableStringData
import dravirio.soc.src.models.SpannableStringType
import dravirio.soc.src.util.GPUtil
import dravirio.soc.src.util.TouchableSpan
import dravirio.soc.src.util.TouchableSpanMovementMethod
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditActivity
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditInput
import lanrozo.app.activities.tagview.EAdvanceViewType
import lanrozo.app.activities.tagview.TagsResultViewActivity
import lanrozo.app.activities.tagview.TagsResultViewActivityInput
import lanrozo.app.adapters.TagAutoCompleteAdapter
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.billing.BillingHelper
import lanrozo.app.customview.MyProgressDialog
import lanrozo.app.customview.SocialPlatformsView
import lanrozo.app.customview.CopySummaryBottomSheet
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.fragments.dialogs.TagFinderProgressDialog
import lanrozo.app.models.ProgressRemoteData
import lanrozo.app.models.TagFinderResultModel
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.KeyboardUtils
import lanrozo.app.util.RemoteConfigParam
import lanrozo.app.util.extensions.addDiaz
import lanrozo.app.util.extensions.removeDiaz
import lanrozo.app.viewmodels.TagFinderProgressViewModel
import lanrozo.app.workers.TagFinderWorker
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Main homePage search for tags fragment
 */
class HomeTagFinderFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so this is the same instance any other fragment of that
     * activity gets through activityViewModels; this fragment reads pendingMessages from it and
     * writes searchFinished to it.
     */
    private val progressViewModel: TagFinderProgressViewModel by activityViewModels()
    /**
     * Holds the delayed progress-message posts; removeCallbacksAndMessages(null) in
     * showProgressSteps and showCompletedState drops every pending one.
     */
    private val handler = Handler()
    private lateinit var searchInput: AutoCompleteTextView
    private lateinit var searchIcon: ImageView
    private lateinit var createTagButton: Button
    private lateinit var createTagAdvancedButton: Button
    private lateinit var socialPlatformsView: SocialPlatformsView
    private lateinit var customizeButton: MaterialButton

    private lateinit var tryTagsText: TextView
    private lateinit var upgradeToProText: TextView
    private lateinit var postsAnalyzedText: TextView

    //progress
    private lateinit var progressMainLayout: RelativeLayout
    private lateinit var progressMessage: TextView
    private lateinit var progressCancel: Button
    private lateinit var progressBar: MyProgressDialog

    override fun getLayoutResId() = R.layout.fragment_home_tag_finder

    override fun onViewVisible() {
        searchInput = findViewById(R.id.tag_search) as AutoCompleteTextView
        searchIcon = findViewById(R.id.search_iv) as ImageView
        createTagButton = findViewById(R.id.bt_create_tags) as Button
        createTagAdvancedButton = findViewById(R.id.bt_create_tags_advanced) as Button
        socialPlatformsView = findViewById(R.id.view_social) as SocialPlatformsView
        customizeButton = findViewById(R.id.iv_customize) as MaterialButton
        tryTagsText = findViewById(R.id.tv_try_these) as TextView
        upgradeToProText = findViewById(R.id.tv_upgrade_to_pro) as TextView
        postsAnalyzedText = findViewById(R.id.tv_posts_analyzed) as TextView
        // Needs only tryTagsText to be bound; its click spans later use searchInput, which is
        // already set by then.
        setupTryTheseTags()

        //progress views
        progressMessage = findViewById(R.id.tv_message) as TextView
        progressCancel = findViewById(R.id.tv_cancel) as Button
        progressBar = findViewById(R.id.progressBar2) as MyProgressDialog
        progressMainLayout = findViewById(R.id.ly_progress) as RelativeLayout

        searchIcon.setOnClickListener {
            //When user press on icon we will open to writing
            KeyboardUtils.focusAndSimulateTap(searchInput)
        }

        createTagButton.setOnClickListener {
            startTagSearch()
        }

        createTagAdvancedButton.setOnClickListener {
            openAdvancedGenerator()
        }

        //observe changes to progress view items
        getViewModel().pendingMessages.observe(this) {
            onProgressChanged(it)
        }
        // Only cache rows of type POSTS_ANALYZED feed the analyzed-posts counter.
        App.app.appDatabase.dataCacheDao()
            .observeEntities(DataCacheEntityTypeRM.POSTS_ANALYZED)
            .observe(this) {
                showPostsAnalyzed(it)
            }
        App.app.dataRepository.finderResult.observe(this) {
            onResultChanged(it)
        }
        App.app.dataRepository.getLoading().observe(this) {
            onSearchRunningChanged(it)
        }

        searchInput.setAdapter(TagAutoCompleteAdapter(baseActivity))
        // Picking a suggestion only hides the keyboard; the search still starts from the button.
        searchInput.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, pos: Int, id: Long ->
            KeyboardUtils.hideKeyboard(baseActivity)
        }

        // Every platform the user selects is saved through AppPreferences as soon as the LiveData
        // changes.
        socialPlatformsView.getCurrentItemLiveData().observe(this, SocialPlatformObserver<Any?>())
        customizeButton.setOnClickListener {
            showCustomizeDialog()
        }
        App.app.proStatus.observe(this) {
            updateUpgradeVisibility(it)
        }
        // The two-argument fromHtml exists from API 24 (N); older devices fall back to the
        // single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            upgradeToProText.text = Html.fromHtml(getString(R.string.upgrade_to_pro_home), Html.FROM_HTML_MODE_LEGACY)
        } else {
            upgradeToProText.text = Html.fromHtml(getString(R.string.upgrade_to_pro_home))
        }
        upgradeToProText.setOnClickListener {
            BillingHelper.showProDialog(baseActivity)
        }
    }

    /**
     * Visibility comes from BillingHelper.isAvailable() alone: when it returns true the link is
     * hidden with INVISIBLE, which keeps its layout space, and otherwise it is shown.
     */
    private fun updateUpgradeVisibility(isPremium: Boolean?) {
        if (BillingHelper.isAvailable()) {
            upgradeToProText.visibility = View.INVISIBLE
        } else {
            upgradeToProText.visibility = View.VISIBLE
        }
    }

    private fun showCustomizeDialog() {
        CopySummaryBottomSheet.show(baseActivity)
    }

    /**
     * Pending steps are cleared first so a late message cannot overwrite the completed text; after
     * that, tapping the message opens the results and resets the panel, and the cancel button
     * becomes a dismiss button that only resets.
     */
    private fun showCompletedState(input: TagsResultViewActivityInput) {
        handler.removeCallbacksAndMessages(null)
        progressMessage.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(getString(R.string.completed), Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(getString(R.string.completed))
        }

        progressMessage.setOnClickListener {
            baseActivity.startActivity(Intent(baseActivity, TagsResultViewActivity::class.java).apply {
                putExtra(
                    "input",
                    GeneralKTUtil.getGson().toJson(input)
                )
            })
            resetProgressView()
        }
        progressBar.visibility = View.GONE

        progressCancel.text = getString(R.string.dismiss)
        progressCancel.setOnClickListener {
            resetProgressView()
        }
    }

    /**
     * Each suggested tag is wrapped in numbered markers, e.g. index 0 becomes " CLCSPAN0_" +
     * tag.addDiaz() + "CLCSPAN0_ ". The marked string is placed into R.string.try_these and parsed
     * into span ranges, so a span's spanId is expected to match the tag's position in
     * tryTheseList.
     */
    private fun setupTryTheseTags() {
        val remoteData = RemoteConfigParam.TryTheseTagsParam.instance.value
        val tryTheseList = remoteData.getRandomList()
        var joinedTags = ""
        for (i in 0 until tryTheseList.count()) {
            joinedTags += " CLCSPAN${i}_${tryTheseList[i].addDiaz()}CLCSPAN${i}_ "
        }
        var markedTags = getString(R.string.try_these, joinedTags)
        var data: Pair<String, SpannableStringData>? = null
        val spanDataList = ArrayList<SpannableStringData>()
        for (type in SpannableStringType.values()) {
            // Each call strips one marker pair and returns the cleaned text plus that span's data;
            // the loop repeats on the cleaned text until no marker of this type is left, then
            // moves on to the next type.
            do {
                data = GPUtil.parseSpannableMarker(markedTags, type)
                if (data != null) {
                    markedTags = data.first
                    spanDataList.add(data.second)
                }
            } while (data != null)
        }
        val spannable = SpannableString(markedTags)

        // Only CLICKABLE entries receive a span; data of any other type is parsed but leaves the
        // text unstyled.
        for (item in spanDataList) {
            when (item.type) {
                SpannableStringType.CLICKABLE -> {
                    val span = TryTagClickSpan(
                        tryTheseList,
                        item,
                        this,
                        ContextCompat.getColor(baseActivity, R.color.color_secondary_accent),
                        ContextCompat.getColor(baseActivity, R.color.color_variant_accent),
                        ContextCompat.getColor(baseActivity, R.color.color_background),
                        ContextCompat.getColor(baseActivity, R.color.gp_color_black_transparent)
                    )
                    spannable.setSpan(
                        span,
                        item.startIndex,
                        item.endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        // The spans rely on this movement method to receive touches on the text view.
        tryTagsText.movementMethod = TouchableSpanMovementMethod()
        tryTagsText.text = spannable
    }

    /**
     * Returns the panel to idle: it is hidden and emptied, the spinner is shown again and the
     * button reads cancel. Pending Handler posts are not cleared here, but showProgressMessage
     * ignores them while the panel is hidden.
     */
    private fun resetProgressView() {
        progressMainLayout.visibility = View.GONE
        progressMessage.text = ""
        progressMessage.setOnClickListener(null)
        progressCancel.text = getString(R.string.cancel)
        progressBar.visibility = View.VISIBLE
        progressCancel.setOnClickListener {
            resetProgressView()
            // Cancels by unique name, so whichever TagFinderWorker job holds that name is stopped.
            WorkManager.getInstance(App.app).cancelUniqueWork(TagFinderWorker.tagFinderUniqueWorkName)
        }
    }

    private fun showProgressSteps(data: List<ProgressRemoteData>) {
        //hide progress first, dropping the pending steps of an earlier run
        handler.removeCallbacksAndMessages(null)
        resetProgressView()
        progressMainLayout.visibility = View.VISIBLE
        for (message in data) {
            // Delays are relative to the first step: start values 3, 5 and 9 give delays of 0,
            // 2000 and 6000 ms. An empty list schedules nothing and leaves the panel visible but
            // blank.
            handler.postDelayed(
                {
                    showProgressMessage(message)
                },
                TimeUnit.SECONDS.toMillis(message.start.toLong() - data.get(0).start)
            )
        }
    }

    private fun showProgressMessage(message: ProgressRemoteData) {
        // Posts that fire after a reset or cancel do nothing, because the panel is hidden by then.
        if (progressMainLayout.visibility == View.VISIBLE) {
            progressMessage.text = message.text
        }
    }

    private fun startTagSearch() {
        val tag = searchInput.text.toString()

        // Only one search may run at a time; a blank or whitespace-only tag is rejected before any
        // work is queued.
        if (App.app.dataRepository.getLoading().value == true) {
            baseActivity.showBasicMessageDialogWithTitle(
                getString(
                    R.string.only_one_job
                )
            )

        } else if (tag.isBlank()) {
            baseActivity.showBasicMessageDialogWithTitle(
                getString(
                    R.string.tag_empty
                )
            )
        } else {
            // Clears any completed state left from the last run; the panel appears again when
            // pendingMessages emits.
            resetProgressView()

            //run search
            WorkManager.getInstance(App.app)
                .enqueueUniqueWork(
                    TagFinderWorker.tagFinderUniqueWorkName, ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequest.Builder(TagFinderWorker::class.java)
                        .setInputData(workDataOf(TagFinderWorker.keyDataOne to tag))
                        .addTag(TagFinderWorker.tagFinderWorkName)
                        .build()
                )
        }
    }

    /**
     * Uses the same two guards as startTagSearch, but sends the tag to
     * AdvancedTagGenerateEditActivity as a Gson-encoded "input" extra instead of queuing work.
     */
    private fun openAdvancedGenerator() {
        val tag = searchInput.text.toString()

        if (App.app.dataRepository.getLoading().value == true) {
            baseActivity.showBasicMessageDialogWithTitle(
                getString(
                    R.string.only_one_job
                )
            )

        } else if (tag.isBlank()) {
            baseActivity.showBasicMessageDialogWithTitle(
                getString(
                    R.string.tag_empty
                )
            )
        } else {
            val intent = Intent(
                baseActivity,
                AdvancedTagGenerateEditActivity::class.java
            )
            intent.putExtra(
                "input", GeneralKTUtil.getGson().toJson(
                    AdvancedTagGenerateEditInput(tag, EAdvanceViewType.ADVANCE_CREATE)
                )
            )
            startActivity(intent)
        }
    }

    private fun getViewModel(): TagFinderProgressViewModel {
        return progressViewModel
    }

    private fun onSearchRunningChanged(value: Boolean) {
        if (value) {
            // This dialog is shown on every true value of getLoading().
            TagFinderProgressDialog()
                .apply {
                    isCancelable = false
                }
                .showDialog(baseActivity)
        } else {
            // postValue hands the value to the main thread asynchronously, so observers see it
            // after this callback returns.
            getViewModel().searchFinished.postValue(true)
        }
    }

    private fun onProgressChanged(progressList: List<ProgressRemoteData>) {
        showProgressSteps(progressList)
    }

    private fun showPostsAnalyzed(progressList: List<DataCacheEntity>) {
        if (progressList.isNotEmpty()) {
            // Grouping follows the device locale, e.g. 1234567 is shown as "1,234,567" under US
            // English.
            val formatter = NumberFormat.getNumberInstance(Locale.getDefault())
            // Only the first cached row is read. A null object1 leaves the earlier text too.
            val count = progressList[0].object1 ?: return
            postsAnalyzedText.text =
                formatter.format(count.toLong())
        }
    }

    /**
     * Null results are ignored. A visible panel means the user is watching progress, so the result
     * waits behind a tap; otherwise it opens straight away. A null tagCollections is passed on as
     * an empty list.
     */
    private fun onResultChanged(result: TagFinderResultModel?) {
        result?.let { r ->
            //open result
            if (progressMainLayout.visibility == View.VISIBLE) {
                //showing job in progress
                showCompletedState(TagsResultViewActivityInput(r.tagEntity, r.tagCollections ?: emptyList()))
            } else {
                //open directly
                baseActivity.startActivity(Intent(baseActivity, TagsResultViewActivity::class.java).apply {
                    putExtra(
                        "input",
                        GeneralKTUtil.getGson().toJson(TagsResultViewActivityInput(r.tagEntity, r.tagCollections ?: emptyList()))
                    )
                })
            }
        }
    }

    class SocialPlatformObserver<T> : Observer<T> {
        override fun onChanged(t: T) {
            // The cast requires every emitted value to be a SocialPlatforms; any other type throws
            // ClassCastException here.
            AppPreferences.setSocialPlatform(t as SocialPlatforms)
        }
    }

    /**
     * One clickable span per suggested tag; it keeps the whole list and resolves its own tag on
     * click through the span data.
     */
    class TryTagClickSpan(
        private val tags: List<String>,
        private val data: SpannableStringData,
        private val fragment: HomeTagFinderFragment, normalTextColor: Int, pressedTextColor: Int,
        normalBackgroundColor: Int,
        pressedBackgroundColor: Int
    ) : TouchableSpan(
        normalTextColor, pressedTextColor, normalBackgroundColor,
        pressedBackgroundColor, true
    ) {

        override fun onClick(widget: View) {
            // spanId indexes into the list built in setupTryTheseTags. The text without the diaz
            // is written to the input, and then the normal search runs with the same loading and
            // blank checks as the button.
            val tag = tags[data.spanId]
            fragment.searchInput.setText(tag.removeDiaz())
            fragment.startTagSearch()
        }
    }

}

package lanrozo.app.activities

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import dravirio.soc.src.ActivityCallback
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.billing.BillingHelper
import lanrozo.app.customview.CopySummaryBottomSheet
import lanrozo.app.enums.EUserActionType
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.RemoteConfigParam
import lanrozo.app.viewmodels.ProgressViewModel

/**
 * Base for the app's screens; it owns one ProgressViewModel per activity and reports progress
 * through the ActivityCallback interface.
 */
open class BaseActivity : AppCompatActivity(), ActivityCallback {
    private val viewModel: ProgressViewModel by viewModels()

    private var coordinatorLayout: CoordinatorLayout? = null

    /** The screen's toolbar (ToolbarMode.toolbarId); null in ToolbarMode.NONE or before setContentView. */
    var toolbar: ViewGroup? = null
        private set

    /** The CoordinatorLayout that overlays such as the copy summary sheet are added to. */
    val rootLayout: CoordinatorLayout
        @JvmName("rootLayoutView") get() = getCoordinatorLayout()

    fun getRootLayout(): CoordinatorLayout = getCoordinatorLayout()

    fun getCoordinatorLayout(): CoordinatorLayout {
        if (coordinatorLayout == null) initViews()
        return coordinatorLayout!!
    }

    private fun initViews() {
        coordinatorLayout = this.findViewById(R.id.coordinatorLayout)
    }

    private fun initToolbar() {
        if (getToolbarMode() == ToolbarMode.NONE) return
        toolbar = findViewById(getToolbarMode().toolbarId)
        // The toolbar's back button closes the screen the same way the system back does.
        toolbar?.findViewById<View>(R.id.home)?.setOnClickListener { onBackPressed() }
    }

    /** setTitle reaches the toolbar's title view. */
    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        toolbar?.findViewById<TextView>(R.id.tv_title)?.text = title
    }

    /** The screens set their content in onCreate, so the layout is bound here; the title then reaches the toolbar. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        prepareLayout()
        super.onPostCreate(savedInstanceState)
    }

    fun isUserActionAllowed(action: EUserActions): Boolean {
        return viewModel.isUserActionAllowed(action)
    }

    /**
     * A pro-only action is allowed for a pro user or when the remote config lists it as free;
     * otherwise the pro page opens for it and false is returned.
     */
    fun isActionAllowed(action: EUserActions): Boolean {
        if (isUserActionAllowed(action)) return true
        BillingHelper.showProDialog(this, action)
        return false
    }

    /**
     * A copy is let through while the free copies (RC hashtagCopyFreeCount) last; after that, and
     * for every other action, the pro check of isActionAllowed applies.
     */
    fun handleUserAction(action: EUserActions): Boolean =
        if (action.type == EUserActionType.COPY &&
            AppPreferences.getFreeCopyUsedCount() < RemoteConfigParam.HashtagCopyFreeCount.instance.getValue().toInt()
        ) true else isActionAllowed(action)

    fun showProgressInActivity() {
        viewModel.setProgressVisible(true)
    }

    fun dismissProgressInActivity(visible: Boolean = false) {
        viewModel.setProgressVisible(visible)
    }

    open fun shouldShowRating(): Boolean = true

    open fun hasAdBanner(): Boolean = true

    open fun isNavigationDrawerEnabled(): Boolean = true

    fun rootContainer(): ViewGroup {
        // Throws if the window or the content view is missing, so call this only after the
        // activity has a window and content set.
        return window?.decorView?.findViewById(android.R.id.content)!!
    }

    /**
     * Any callback through ActivityCallback ends the progress state by hiding the indicator.
     */
    override fun onCallback() {
        viewModel.setProgressVisible(false)
    }

    /**
     * Shows a message dialog with an optional title.
     */
    fun showBasicMessageDialog(messageID: Int, title: String? = null) {
        // The close button gets a null listener, so tapping it only dismisses the dialog.
        val builder = AlertDialog.Builder(this)
            .setPositiveButton(R.string.close, null)
            .setMessage(messageID)
        // The title is set only when given, so a null title leaves the dialog without one.
        if (title != null) builder.setTitle(title)
        builder.show()
    }

    /**
     * Shows a message dialog with a title.
     */
    fun showBasicMessageDialog(title: String, message: String? = null) {
        AlertDialog.Builder(this)
            .setPositiveButton(R.string.close, null)
            .setTitle(title)
            .setMessage(message)
            .show()
    }

    protected open fun hasHomeButton(): Boolean = true

    /**
     * Finds the coordinator layout by id, so call this after setContentView; before that the
     * lookup yields null.
     */
    fun prepareLayout() {
        initViews()
        initToolbar()
    }

    protected open fun toolbarMode(): ToolbarMode = ToolbarMode.NONE

    /** The screens name their toolbar mode under three names; each falls back to the next. */
    protected open fun getToolbarMode(): ToolbarMode = getToolbarType()

    protected open fun getToolbarType(): ToolbarMode = toolbarMode()

    fun showBasicMessageDialogWithTitle(title: String, message: String? = null) =
        showBasicMessageDialog(title, message)

    override fun onResume() {
        super.onResume()
        onResume2()
        onResume3()
    }

    /** Hooks the screens override to act each time they come back to the front. */
    protected open fun onResume2() {}

    protected open fun onResume3() {}

    fun progressViewModel(): ProgressViewModel {
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The indicator sits over the content view; a hide ends every pending show.
        viewModel.progressVisible.observe(this) { visible ->
            if (visible) viewModel.showProgress(rootContainer()) else viewModel.hideProgress(rootContainer(), true)
        }
        // A copy action (a card, the pool, analyze) opens the copy sheet on the screen in front; the
        // sheet builds the text for the chosen platform and puts it on the clipboard.
        App.instance.dataRepository.getCopyRequests().observe(this) { copy ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                CopySummaryBottomSheet.show(this, copy.first.list.map { it.tag }.take(copy.second))
            }
        }
    }

    companion object
}

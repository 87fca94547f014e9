package lanrozo.app.activities

import android.app.AlertDialog
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.modyolo.activity.viewModels
import dravirio.soc.src.ActivityCallback
import hashtagmanager.app.R
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.viewmodels.ProgressViewModel

/**
 * Base for the app's screens; it owns one ProgressViewModel per activity and reports progress
 * through the ActivityCallback interface.
 */
open class BaseActivity : AppCompatActivity(), ActivityCallback {
    private val viewModel: ProgressViewModel by viewModels()

    private var coordinatorLayout: CoordinatorLayout? = null

    private fun initViews() {
        coordinatorLayout = this.findViewById(R.id.coordinatorLayout)
    }

    private fun initToolbar() {
    }

    fun isUserActionAllowed(action: EUserActions): Boolean {
        return viewModel.isUserActionAllowed(action)
    }

    fun dismissProgressInActivity(v: Boolean = false) {
        viewModel.setProgressVisible(v)
    }

    open fun shouldShowRating(): Boolean = true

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

    fun progressViewModel(): ProgressViewModel {
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object
}

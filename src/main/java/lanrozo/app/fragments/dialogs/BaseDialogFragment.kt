/*
 * Supplies the shared dialog skeleton: onCreateView inflates the subclass layout, keeps its
 * rootView child and then calls initViews, so subclasses can use findView from initViews on.
 * onAttach stores a BaseActivity host, showDialog shows the fragment under the subclass tag, and
 * onResume sizes the window from the theme.
 */
package lanrozo.app.fragments.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels

import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.viewmodels.ProgressViewModel

abstract class BaseDialogFragment : DialogFragment() {

    lateinit var baseActivity: BaseActivity
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private val viewModel: ProgressViewModel by activityViewModels()

    protected lateinit var rootView: ViewGroup

    protected abstract fun getLayoutId(): Int
    abstract fun getDialogTag(): String
    protected abstract fun initViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: ViewGroup = inflater.inflate(getLayoutId(), container, false) as ViewGroup
        // Every subclass layout needs a ViewGroup with id rootView, because findView only searches
        // inside it and initViews runs right after this assignment.
        rootView = root.findViewById(R.id.rootView)
        initViews()
        return root
    }

    override fun onAttach(context: Context) {
        // With any other host, baseActivity stays unset and reading it throws.
        if (context is BaseActivity) {
            baseActivity = context
        }
        super.onAttach(context)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The optional listener runs after the framework's own dismiss handling, and only the last
        // listener set is kept.
        dismissListener?.onDismiss(dialog)
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    fun showDialog(baseActivity: BaseActivity) {
        this.show(baseActivity.supportFragmentManager, getDialogTag())
    }

    override fun onResume() {
        super.onResume()
        val dialog = this.dialog
        val window = dialog?.window
        // Full-screen themed dialogs fill the height, others wrap their content
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            if (theme == R.style.FullScreenDialog) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun <T : View> findView(id: Int): T {
        return rootView.findViewById(id)
    }
}

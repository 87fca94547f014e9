/*
 * A base DialogFragment for dialogs that supply their own layout id, tag and view setup.
 * onCreateView inflates the layout, finds the child with id rootView, then calls setupViews.
 * showIn shows the dialog under getDialogTag, and a dismiss listener set beforehand is called
 * after the framework's own dismiss handling. On each resume the dialog window is set to full
 * width with wrapping height.
 */
package dravirio.soc.src.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import hashtagmanager.app.R.id as ViewIds

abstract class GPBaseDialogFragment : DialogFragment() {
    protected abstract fun getLayoutId(): Int
    abstract fun getDialogTag(): String
    protected abstract fun setupViews()

    protected lateinit var rootView: ViewGroup
    private var dismissListener: DialogInterface.OnDismissListener? = null
    lateinit var baseActivity: AppCompatActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val v = inflater.inflate(getLayoutId(), container, false) as ViewGroup
        // rootView is a child looked up by id, not the inflated root, so each layout must contain
        // a ViewGroup with that id.
        rootView = v.findViewById(ViewIds.rootView)
        // Runs after rootView is assigned, so subclasses can use it in setupViews.
        setupViews()
        return v
    }

    fun showIn(baseActivity: AppCompatActivity) {
        show(baseActivity.supportFragmentManager, getDialogTag())
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener) {
        this.dismissListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    override fun onAttach(context: Context) {
        if (context is AppCompatActivity)
            // If the host is not an AppCompatActivity, baseActivity stays unset, and reading it
            // throws UninitializedPropertyAccessException.
            baseActivity = context
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        // Done in onResume because the dialog window exists by then, and this overrides the layout
        // the theme applies.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Inflates the layout of each subclass into rootView, then posts onViewVisible after the post
 * delay if the fragment is still added. Loading state goes through a ProgressViewModel shared with
 * the host activity.
 */
package lanrozo.app.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.viewmodels.ProgressViewModel

/**
 * Application fragment base supporting some methods.
 */
abstract class BaseFragment: Fragment() {
    private val viewModel: ProgressViewModel by activityViewModels()

    lateinit var baseActivity: BaseActivity

    /**
     * Subclasses override getPostDelay, whose default of 0 still posts to the next message loop
     * pass; JvmName keeps this getter from clashing with that method on the JVM.
     */
    protected val postDelay: Long @JvmName("postDelayValue") get() = getPostDelay()
    protected open fun getPostDelay() = 0L
    protected val defaultLimit = 5

    protected lateinit var rootView: ViewGroup

    /**
     * rootView exists only after onCreateView, so calling this earlier throws.
     */
    fun setLoading(value: Boolean) {
        viewModel.hideProgress(rootView, value)
    }

    protected abstract fun getLayoutResId(): Int
    protected abstract fun onViewVisible()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutResId(), container, false) as ViewGroup
        Handler().postDelayed({
            updateIfVisible(this)
        }, postDelay)
        return rootView
    }

    fun refreshData() = viewModel.showProgress(rootView)

    override fun onAttach(context: Context) {
        // With any other host, baseActivity stays uninitialized and reading it throws.
        if (context is BaseActivity)
            this.baseActivity = context
        super.onAttach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The fragment may be detached before the posted callback runs, so isAdded is checked first.
     */
    private fun updateIfVisible(fragment: BaseFragment) {
        if (fragment.isAdded) fragment.onViewVisible()
    }

    fun <T: View> findView(id: Int): T =
        rootView.findViewById<View>(id) as T

    fun findViewById(id: Int): View = rootView.findViewById(id)

    val app: App
        get() = App.app
}

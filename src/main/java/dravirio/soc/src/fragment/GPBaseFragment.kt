/*
 * A base Fragment that inflates the subclass's layout, keeps its root as rootView, and calls
 * setupViews before returning the view. baseActivity is set in onAttach only when the host is an
 * AppCompatActivity.
 */
package dravirio.soc.src.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class GPBaseFragment : Fragment() {
    protected abstract fun getLayoutId(): Int
    protected abstract fun setupViews()

    protected lateinit var rootView: ViewGroup
    lateinit var baseActivity: AppCompatActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's root element must be a ViewGroup, otherwise this cast throws
        // ClassCastException.
        rootView = inflater.inflate(getLayoutId(), container, false) as ViewGroup
        setupViews()
        return rootView
    }

    override fun onAttach(context: Context) {
        if (context is AppCompatActivity)
            // For any other host, baseActivity stays uninitialized, and reading it throws.
            baseActivity = context
        super.onAttach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

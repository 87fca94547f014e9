/*
 * Resolves a BaseActivity from a Context and hands out ViewModels scoped to that activity, caching
 * one per class name.
 */
package lanrozo.app.util

import android.content.Context
import android.view.ContextThemeWrapper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import lanrozo.app.activities.BaseActivity

class BaseInjector(context: Context) {

    /**
     * Tries a direct cast first, then unwraps one ContextThemeWrapper layer. Any other context
     * throws ClassCastException on first use, and the resolved activity is cached by lazy.
     */
    private val activityLazy = lazy {
        try {
            context as BaseActivity
        } catch (t: Throwable) {
            try {
                (context as ContextThemeWrapper).baseContext as BaseActivity
            } catch (t: Throwable) {
                throw ClassCastException("Please ensure that the provided Context is a valid FragmentActivity")
            }
        }
    }

    fun requireActivity() = activityLazy.value

    open fun getBaseActivity(): BaseActivity {
        return requireActivity()
    }

    val baseActivity: BaseActivity
        @JvmName("baseActivityValue") get() = getBaseActivity()

    private val viewModels = mutableMapOf<String, ViewModel>()
    @Suppress("UNCHECKED_CAST")
    open fun <T : ViewModel> getViewModel(clazz: Class<T>): T {
        // Keyed by the class's full name, so repeated calls return the same instance without
        // asking ViewModelProvider again.
        if (getViewModelMap()[clazz.name] == null) {
            getViewModelMap()[clazz.name] = ViewModelProvider(getBaseActivity()).get(clazz)
        }

        return getViewModelMap()[clazz.name] as T
    }

    open fun getViewModelMap(): MutableMap<String, ViewModel> {
        return viewModels
    }
}

/*
 * A Material Chip that, once given a refresh callback, watches the repository's tagPool and runs
 * the callback after a short randomized delay following the latest change, provided the activity
 * is not finishing. Detaching stops the observation and discards any queued run.
 */
package lanrozo.app.customview

import android.content.Context
import android.os.Handler
import android.util.AttributeSet

import androidx.lifecycle.Observer

import com.google.android.material.chip.Chip

import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.util.BaseInjector

class TagChipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : Chip(context, attrs, defStyleAttr) {

    private val activityHolder = BaseInjector(context)
    private var refreshListener: (() -> Unit)? = null
    private val handler = Handler()

    private var hasListener : Boolean = false

    fun setTagPoolRefreshListener(tagPoolRefreshListener: () -> Unit) {
        refreshListener = tagPoolRefreshListener
        hasListener = true
        // LiveData hands an already-set value to a new observer while the activity is active, so
        // the callback may run soon after this call.
        App.app.dataRepository.tagPool.observe(getBaseActivity(), tagsObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if(hasListener) App.app.dataRepository.tagPool.removeObserver(tagsObserver)
        // A refresh still queued for the detached chip is dropped with the observer.
        handler.removeCallbacksAndMessages(null)
    }

    private val tagsObserver: Observer<List<String>> = Observer {
        if (!getBaseActivity().isFinishing) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                if (!getBaseActivity().isFinishing) {
                    refreshListener?.invoke()
                }
            }, 150 + (150 * Math.random()).toLong())
        }
    }

    fun getBaseActivity(): BaseActivity {
        return activityHolder.getBaseActivity()
    }
}

package lanrozo.app.viewmodels

import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import lanrozo.app.App
import lanrozo.app.customview.MyProgressDialog
import lanrozo.app.util.extensions.getOrPut
import java.util.concurrent.atomic.AtomicInteger

class ProgressViewModel : ViewModel() {
    private val progressStateStore = App.instance.dataRepository.userContext

    // Pending show requests per root view; the dialog is hidden once the count drops back to zero
    private val rootCounters = mutableMapOf<ViewGroup, AtomicInteger>()

    /**
     * With force the counter is reset to zero and the dialog hidden however many show requests are
     * pending.
     */
    fun hideProgress(rootView: ViewGroup, force: Boolean) {
        rootCounters.getOrPut(rootView, AtomicInteger()).let {
            if (force) {
                it.getAndSet(0)
                MyProgressDialog.hide(rootView)
            } else {
                val counterVal = it.decrementAndGet()
                if (counterVal == 0) MyProgressDialog.hide(rootView)
                else if (counterVal < 0) {
                    it.set(0)
                    MyProgressDialog.hide(rootView)
                }
            }
        }
    }

    fun showProgress(rootView: ViewGroup) {
        // Every call increments, so a positive result is guaranteed here and each call re-shows
        // the dialog.
        if (rootCounters.getOrPut(rootView, AtomicInteger()).incrementAndGet() > 0) {
            MyProgressDialog.show(rootView)
        }
    }
}

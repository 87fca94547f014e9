package lanrozo.app.viewmodels

import android.os.Looper
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import lanrozo.app.App
import lanrozo.app.billing.BillingHelper
import lanrozo.app.enums.EUserActions
import lanrozo.app.customview.MyProgressDialog
import lanrozo.app.util.extensions.getOrPut
import java.util.concurrent.atomic.AtomicInteger

class ProgressViewModel : ViewModel() {
    private val progressStateStore = App.instance.dataRepository.userContext

    private val progressVisibleData = MutableLiveData<Boolean>()

    /** Whether the activity's progress indicator should show; the activity observes it. */
    val progressVisible: LiveData<Boolean>
        get() = progressVisibleData

    fun setProgressVisible(visible: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) progressVisibleData.value = visible
        else progressVisibleData.postValue(visible)
    }

    /** A pro user may do everything; a free user only the actions remote config lists as free. */
    fun isUserActionAllowed(action: EUserActions): Boolean = BillingHelper.isAvailable() || action.isFree()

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

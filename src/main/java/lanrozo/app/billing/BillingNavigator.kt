package lanrozo.app.billing

import android.app.Activity
import android.content.Intent
import lanrozo.app.activities.BaseActivity
import lanrozo.app.activities.BuyProActivity

object BillingNavigator {
    /**
     * Shows the pro page over the activity, or opens the pro screen from an activity that cannot
     * host it.
     */
    fun openBillingScreen(activity: Activity) {
        // The pro dialog takes a BaseActivity. A plain Activity falls back to starting
        // BuyProActivity as its own screen.
        if (activity is BaseActivity) {
            BillingHelper.showProDialog(activity)
        } else {
            activity.startActivity(Intent(activity, BuyProActivity::class.java))
        }
    }
}

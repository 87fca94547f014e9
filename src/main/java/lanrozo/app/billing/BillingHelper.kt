package lanrozo.app.billing

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import dravirio.soc.src.buypage.BuyProDialogFragment
import dravirio.soc.src.buypage.GPProDialogContentModel
import dravirio.soc.src.buypage.GPProDialogInfoContainer
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.enums.EUserActions
import lanrozo.app.util.RemoteConfig
import lanrozo.app.util.RemoteConfigParam

object BillingHelper {
    private var dialog: BuyProDialogFragment? = null
    fun isAvailable() = true
    fun startPurchase(sku: String, activity: BaseActivity) {
        App.instance.gpClient.launchPurchase(activity, sku)
    }

    fun showProDialog(
        activity: BaseActivity,
        action: EUserActions? = null,
        dismissListener: DialogInterface.OnDismissListener? = null
    ) {
        try {
            // Any dialog already held is passed to S1 first, so a new request starts from no open
            // dialog.
            dialog?.S1()
            // isAvailable always returns true, so this branch never runs and no new dialog is
            // created here.
            if (!isAvailable()) {
                dialog = App.instance.gpClient.createProDialog(
                    activity = activity,
                    container = GPProDialogInfoContainer(
                        features = RemoteConfig.getProFeatures().features.map {
                            GPProDialogContentModel(
                                title = it.title,
                                description = it.description,
                                imageUrl = it.imageUrl,
                                actions = it.actions,
                                defImageAsset = it.defImageAsset
                            )
                        },
                        isMonthlyAvailable = RemoteConfig.isShowMonthlyPrice(),
                        isTrialAvailable = RemoteConfigParam.ShowMonthlyOnEnd.instance.value > 0
                    ),
                    showSource = action?.value,
                    dismissListener = dismissListener
                )
            }
        } catch (ex: Exception) {
            // Any failure while building the dialog is only printed, so the caller never sees an
            // exception.
            ex.printStackTrace()
        }
    }

    fun showRestoreDialog(activity: Activity) {
        // Purchases are read once, and the same list is handed to restorePurchases when the
        // positive button is pressed.
        val purchases = App.instance.gpClient.getPurchases()
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    App.instance.gpClient.restorePurchases(purchases)
                }
                // Cancel needs no action; setCancelable lets back or an outside tap close the
                // dialog the same way.
                DialogInterface.BUTTON_NEGATIVE -> {}
            }
        }
        // Picks the second message when at least one purchase is still active; with no purchases
        // it stays on the first.
        val hasPurchases = purchases.any {
            App.instance.gpClient.isPurchaseActive(it.b())
        }
        var message = activity.getString(R.string.restore_subs_message)
        if (hasPurchases) message = activity.getString(R.string.restore_subs_message_1)
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.restore, dialogClickListener)
            .setNegativeButton(R.string.cancel, dialogClickListener)
            .setCancelable(true)
            .show()
    }

    fun clearDialog() {
        dialog = null
    }

    fun dismissDialogForActivity(activity: BaseActivity) {
        // Compared by class name, so any instance of the same activity class closes the dialog,
        // not only the one that opened it.
        val currentName = activity::class.java.canonicalName
        if (currentName == dialog?.baseActivity?.javaClass?.canonicalName) {
            dialog?.S1()
        }
    }
}

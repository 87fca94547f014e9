package lanrozo.app.billing

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.Purchase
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
    /**
     * True only while an owned subscription to a pro product has a verified active result; with
     * no verified purchase (as when billing reaches no store) the app is unpaid.
     */
    fun isAvailable(): Boolean = InAppSKUConstants.getProSkus().any { App.instance.gpClient.isSkuOwned(it) }

    val isAvailable: Boolean
        @JvmName("isAvailableValue") get() = isAvailable()

    fun startPurchase(sku: String, activity: BaseActivity) {
        App.instance.gpClient.launchPurchase(activity, sku)
    }

    fun showProDialog(
        activity: BaseActivity,
        action: EUserActions? = null,
        dismissListener: DialogInterface.OnDismissListener? = null
    ) {
        try {
            // Any dialog already held and still added is dismissed first, so a new request starts from no open
            // dialog.
            dialog?.takeIf { it.isAdded }?.dismiss()
            // Only a user without a verified pro purchase gets a new dialog.
            if (!isAvailable()) {
                dialog = App.instance.gpClient.showPurchaseDialog(
                    activity = activity,
                    content = GPProDialogInfoContainer(
                        list = RemoteConfig.getProFeatures().features.map {
                            GPProDialogContentModel(
                                title = it.title,
                                explanation = it.description,
                                url = it.imageUrl,
                                actionIds = it.actions,
                                defImageAsset = it.defImageAsset
                            )
                        },
                        monthlyEnabled = RemoteConfig.isShowMonthlyPrice(),
                        monthlyOnEnd = RemoteConfigParam.ShowMonthlyOnEnd.instance.value > 0
                    ),
                    tag = action?.value,
                    listener = dismissListener
                )
            }
        } catch (ex: Exception) {
            // Any failure while building the dialog is only printed, so the caller never sees an
            // exception.
            ex.printStackTrace()
        }
    }

    /**
     * Opens the pro page and calls onDismiss when it closes; when no page opens (a verified pro
     * user) onDismiss runs at once.
     */
    fun showDismissibleDialog(activity: BaseActivity, onDismiss: (DialogInterface) -> Unit) {
        showProDialog(activity, null, DialogInterface.OnDismissListener { onDismiss(it) })
        if (isAvailable()) {
            onDismiss(AlertDialog.Builder(activity).create())
        }
    }

    fun showRestoreDialog(activity: Activity) {
        // Purchases are read once, and the same list is handed to savePurchases when the
        // positive button is pressed.
        val purchases = App.instance.gpClient.getPurchases()
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    App.instance.gpClient.savePurchases(purchases)
                }
                // Cancel needs no action; setCancelable lets back or an outside tap close the
                // dialog the same way.
                DialogInterface.BUTTON_NEGATIVE -> {}
            }
        }
        // With no bought purchase the second message says that nothing was found to restore.
        val hasPurchases = purchases.any {
            it.purchaseState == Purchase.PurchaseState.PURCHASED
        }
        var message = activity.getString(R.string.restore_subs_message)
        if (!hasPurchases) message = activity.getString(R.string.restore_subs_message_1)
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
            dialog?.dismiss()
        }
    }
}

/*
 * Wraps one tag from an analysis at its list position, and uses that position to decide whether
 * the entry is hidden.
 */
package lanrozo.app.adapters

import androidx.annotation.Keep
import lanrozo.app.billing.BillingHelper
import lanrozo.app.enums.EUserActions
import lanrozo.app.util.RemoteConfigParam

@Keep
data class TagAnalyzeContentAdapterElement(val index: Int,
                                           val tag: String,
                                           var popularity: Double = 0.0) {
    /**
     * Masked only when all three hold: the index reaches the remote-config visible limit, billing
     * is unavailable, and analyzing is not free. With a limit of 5, index 5 is masked and index 4
     * is not. The remote value must be a Number, or the cast throws.
     */
    val isMasked: Boolean get() {
        return index >= (RemoteConfigParam.MaxVisibleTagForAnalyze.instance.value as Number).toInt() && !BillingHelper.isAvailable() && !EUserActions.ANALYZE.isFree()
    }

    val tagLength: Int get() {
        return tag.length
    }
}

package dravirio.soc.src

import com.android.billingclient.api.SkuDetails

/**
 * Parses the free trial period of this [SkuDetails]; null when it is empty or its count is zero.
 */
val SkuDetails.freeTrialPeriodParsed: FreeTrialPeriod?
    get() {
        // A product with no trial gives an empty string here, which is reported as null.
        val freeTrialPeriod = getFreeTrialPeriod()
        return if(freeTrialPeriod.isEmpty()) {
            null
        } else {
            val period = FreeTrialPeriod(freeTrialPeriod)
            // An unparsable period yields count 0, so it is reported as no trial.
            if (period.count == 0) {
                null
            } else {
                period
            }
        }
    }

val SkuDetails.subscriptionPeriodParsed: SubscriptionPeriod get() {
    val sku = this.sku
    // This matches by substring and the first hit wins. Skus matching none of these are treated as
    // MONTH.
    return when {
        // For a sku that contains two of these names, the order decides: "x_pro_12_month_pro_week"
        // is YEAR.
        sku.contains("pro_12_month") -> SubscriptionPeriod.YEAR
        sku.contains("pro_6_month") -> SubscriptionPeriod.SIX_MONTH
        sku.contains("pro_month") -> SubscriptionPeriod.MONTH
        sku.contains("pro_week") -> SubscriptionPeriod.WEEK
        else -> SubscriptionPeriod.MONTH
    }
}

/*
 * Abstract settings for a yearly-plan promotion: target SKU, default discount, optional display
 * texts, a start and end time window and a banner flag, with subclasses supplying the hour count
 * and an async remaining-time calculation.
 */
package dravirio.soc.src.models

import androidx.annotation.Keep

@Keep
abstract class PromoParamsAbstract(
    //buy promotions with yearly plan
    @get:JvmName("yearlyPromoteSkuValue") val yearlyPromoteSku: String = "hm_pro_12_month_v2",
    val discountDefault: Int = 20,
    val headerText: String? = null,
    val descriptionText: String? = null,
    val bannerText: String? = null,
    @get:JvmName("startTimeInMillisValue") val startTimeInMillis: Long = 0,
    @get:JvmName("endTimeInMillisValue") val endTimeInMillis: Long = 0,
    val showBanner: Boolean = true,
    ){
    abstract fun timeInHours(): Int
    fun getYearlyPromoteSku(): String = yearlyPromoteSku
    fun getStartTimeInMillis(): Long = startTimeInMillis
    fun getEndTimeInMillis(): Long = endTimeInMillis
    /** A placeholder standing for no promo. */
    open val isDummy: Boolean
        get() = false
    /**
     * Renamed to isDummyFun because the property getter already compiles to isDummy().
     */
    @JvmName("isDummyFun") fun isDummy(): Boolean = isDummy
    abstract suspend fun  calculateRemainingTime():Long?
}

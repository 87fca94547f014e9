/*
 * Works out which subscription product ids to sell and whether a yearly promotion is running.
 * Monthly and six-month ids come from the remote InAppSkus value, with fixed fallbacks. The yearly
 * id also depends on promoParams, which stays null until checkIfYearlyPromoAvailableSync has
 * posted a promo, so getYearlySku returns the promo id only after such a check has run. That check
 * reads two promo configs and a timestamp, computes each promo's remaining time, picks one and
 * publishes it. A promo id counts only if getProSkus lists it, and that list merges a fixed set
 * with the remote ids.
 */
package lanrozo.app.billing

import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dravirio.soc.src.models.DummyPromoParams
import dravirio.soc.src.models.FirstTimePromotionParams
import dravirio.soc.src.models.GeneralPromotionParams
import dravirio.soc.src.models.PromoEvalResult
import dravirio.soc.src.models.PromoParamsAbstract
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.RemoteConfigParam
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object InAppSKUConstants {

    /**
     * The default ids apply only when the remote value leaves a field out. An explicit null turns
     * into an empty entry in getList and is then dropped, so it is not replaced by the default.
     */
    @Keep
    data class InAppPurchaseSkus(val monthlySub: String? = "hm_pro_month_v2",
                                 val sixMonthSub: String? = "hm_pro_6_month_v2",
                                 val yearlySub: String? = "hm_pro_12_month_v3",
                                 val extraSkus: List<String> = listOf()){
        fun getList(): List<String>{
            val skuList = emptyList<String>().toMutableList()
            skuList.add(monthlySub?:"")
            skuList.add(sixMonthSub?:"")
            skuList.add(yearlySub?:"")
            skuList.addAll(extraSkus)
            return skuList.filter { it.isNotBlank() }
        }
    }


    private enum class SubscriptionPeriod2 {
        MONTHLY, SIX_MONTH, YEARLY
    }

    /**
     * The JvmName keeps the generated Java getter from clashing with the getPromoParams() function
     * below. The value is null until the first check or clearPromo posts, and postValue delivers
     * later, so reading value right after a post can still return the old promo.
     */
    @get:JvmName("promoParamsData") val promoParams = MutableLiveData<PromoParamsAbstract?>()

    /**
     * The remote value is read again on every call, so a config update changes the ids returned
     * from then on.
     */
    private fun resolveSku(period: SubscriptionPeriod2, ignorePromo: Boolean): String {
        val iap = RemoteConfigParam.InAppSkus
            .getInstance()
            .getValue()?:InAppPurchaseSkus()

        return when (period) {
            SubscriptionPeriod2.MONTHLY -> iap.monthlySub?:"hm_pro_month_v2"
            SubscriptionPeriod2.YEARLY -> {
                // A null promo is treated as a fresh DummyPromoParams. The promo id is used only
                // when isDummy is false and ignorePromo is false.
                val params = promoParams.value ?: DummyPromoParams()
                if (params.isDummy() || ignorePromo) {
                    iap.yearlySub?:"hm_pro_12_month_v3"
                } else {
                    // This fallback applies only when the published promo returns a null yearly
                    // id.
                    promoParams.value?.getYearlyPromoteSku() ?: "hm_pro_12_month_v2"
                }
            }
            SubscriptionPeriod2.SIX_MONTH -> iap.sixMonthSub?:"hm_pro_6_month_v2"
        }
    }

    fun getDonationSkus(): List<String> {
        return listOf("hm_donate_1", "hm_donate_3", "hm_donate_5", "hm_donate_10")
    }

    fun getProSkus(): List<String> {
        // mutableSetOf keeps insertion order and drops any remote id that repeats a fixed one.
        val iaps: MutableSet<String> = mutableSetOf(
            "hm_pro_month",
            "hm_pro_12_month",
            "hm_pro_6_month",
            "hm_pro_month_v2",
            "hm_pro_12_month_v2",
            "hm_pro_6_month_v2",
            "hm_pro_month_v3",
            "hm_pro_12_month_v3",
            "hm_pro_month_v4",
            "hm_pro_week",
            "hm_pro_week_v2",
            "hm_pro_week_v3",
            "hm_pro_12_month_v4",
            "hm_pro_6_month_v3",
            "hm_pro_12_month_v5"
        )

        // Any failure is swallowed, including the !! on a null remote value, which leaves only the
        // fixed ids.
        try {
            val iapSkus: InAppPurchaseSkus? = RemoteConfigParam
                .InAppSkus
                .getInstance()
                .getValue()
            iaps.addAll(iapSkus!!.getList());
        } catch (t: Throwable) {
        }


        return iaps.toList()
    }


    fun checkIfYearlyPromoAvailable() {
        // The result is discarded here; the only effect is the promo posted to promoParams.
        GlobalScope.launch {
            checkIfYearlyPromoAvailableSync()
        }
    }

    suspend fun checkIfYearlyPromoAvailableSync(): PromoEvalResult {
        val generalPromoParams: FirstTimePromotionParams =
            RemoteConfigParam
                .FirstOpenPromotionParams
                .getInstance()
                .getValue()

        val oneTimePromoParams: GeneralPromotionParams =
            RemoteConfigParam
                .GeneralPromotionParams2
                .getInstance()
                .getValue()

        // Every start, end and delay check below compares this single millisecond timestamp.
        val currentTime = GeneralKTUtil.getRealTimeStampSync(
            TimeUnit.SECONDS.toMillis(1)
        )

        // Remaining time of each promo, -1 when the promo doesn't apply
        var timeRemainingMinutesLeft_g = -1L
        var timeRemainingMinutesLeft_ot = -1L

        run {
            // The general promo gets -1 unless all of these hold: its id is non-blank and a known
            // pro id, its duration is positive, the device did not first open after the end time,
            // any start time has passed, and any delay has elapsed.
            timeRemainingMinutesLeft_g = generalPromoParams.let {
                // Check general promotional sku..
                if (it
                        .getYearlyPromoteSku()
                        .isNullOrBlank()
                    || it.yearlyPromoteTimeMinutes <= 0L
                    || !(InAppSKUConstants
                        .getProSkus()
                        .contains(it.getYearlyPromoteSku()))
                ) {
                    return@let -1L
                }

                val deviceFirstOpenTime: Long = AppPreferences.getDeviceFirstOpenTime()

                // Devices first opened after the general promo ended
                // don't get it
                val deviceFirstOpenTimeAfterTheGeneralPromo =
                    it.getEndTimeInMillis() > 0L
                            && deviceFirstOpenTime > it.getEndTimeInMillis()
                if (deviceFirstOpenTimeAfterTheGeneralPromo) {
                    return@let -1L
                }

                // General promotion has to be started to be active, if start
                // time is provided..
                val notStartedGeneralPromoYet =
                    it.getStartTimeInMillis() > 0L
                            && currentTime < it.getStartTimeInMillis()
                if (notStartedGeneralPromoYet) {
                    return@let -1L
                }

                // Example: with a delay of 60 minutes and a first open 30 minutes ago, 30 < 60, so
                // the result is -1.
                val shouldDelayPromoTillLater: Boolean =
                    it.yearlyPromoteDelayMinutes > 0L
                            && currentTime - deviceFirstOpenTime <
                            TimeUnit.MINUTES.toMillis(
                                it.yearlyPromoteDelayMinutes
                            )
                if (shouldDelayPromoTillLater) {
                    return@let -1L
                }

                return@let it.calculateRemainingTime() ?: -1L
            }

            // This needs the general result already computed. A running general promo suppresses
            // this one unless prioritize is set.
            timeRemainingMinutesLeft_ot =
                oneTimePromoParams.let {
                    // An active general promo is kept unless this one is prioritized
                    if (timeRemainingMinutesLeft_g > 0L && !it.prioritize) {
                        return@let -1L
                    }

                    // Check one time promo sku...
                    if (it
                            .getYearlyPromoteSku()
                            .isNullOrBlank()
                        || (!(InAppSKUConstants.getProSkus()).contains(
                            it.getYearlyPromoteSku()
                        ))
                        || it.getStartTimeInMillis() <= 0
                        || it.getEndTimeInMillis() <= 0
                        || it.getEndTimeInMillis() <=
                        it.getStartTimeInMillis()
                        || currentTime < it.getStartTimeInMillis()
                        || currentTime > it.getEndTimeInMillis()
                    ) {
                        return@let -1L
                    }

                    return@let it.calculateRemainingTime() ?: -1L
                }
        }

        // Determine the winner between the two promotion parameter items...
        var promoTimeRemainingResult = timeRemainingMinutesLeft_ot
        if (promoTimeRemainingResult <= 0)
            promoTimeRemainingResult = timeRemainingMinutesLeft_g

        var selectedPromo: PromoParamsAbstract = oneTimePromoParams
        if (promoTimeRemainingResult <= 0) {
            selectedPromo = DummyPromoParams()
        } else if (timeRemainingMinutesLeft_ot <= 0L) {
            selectedPromo = generalPromoParams
        }

        // If the new promo is not the same as the last calculated,
        // then publish the new promo
        val currentPromo = selectedPromo
        // Only a change of promo class is posted. A new object of the same class keeps the earlier
        // one published.
        if (promoParams.value == null
            || promoParams.value!!.javaClass.simpleName
            != currentPromo.javaClass.simpleName
        ) {
            promoParams.postValue(currentPromo)
        }

        // Return the remaining time together with the chosen promo
        return PromoEvalResult(
            promoTimeRemainingResult,
            currentPromo
        )
    }

    /**
     * All four getters go through resolveSku; only the plain yearly getter lets a promo replace
     * the id.
     */
    fun getMonthlySku(): String {
        return resolveSku(
            InAppSKUConstants.SubscriptionPeriod2.MONTHLY, false
        )
    }

    fun getSixMonthSku(): String {
        return resolveSku(
            InAppSKUConstants.SubscriptionPeriod2.SIX_MONTH, false
        )
    }

    fun getYearlySku(): String {
        return resolveSku(
            InAppSKUConstants.SubscriptionPeriod2.YEARLY, false
        )
    }

    fun getYearlySkuWithoutPromo(): String {
        return resolveSku(
            SubscriptionPeriod2.YEARLY, true
        )
    }

    /**
     * Callers receive the read-only LiveData type and cannot post to it.
     */
    fun getPromoParams(): LiveData<PromoParamsAbstract?> {
        return promoParams
    }

    /** The yearly product to buy: the promo one while a promo runs. */
    val yearlySku: String
        /**
         * The JvmName keeps the Java getter of this property from clashing with getYearlySku().
         */
        @JvmName("yearlySkuValue") get() = getYearlySku()

    val yearlySkuWithoutPromo: String
        @JvmName("yearlySkuWithoutPromoValue") get() = getYearlySkuWithoutPromo()

    /**
     * The yearly product id of the running promo; empty when no promo runs.
     */
    val promoSku: String
        get() = promoParams.value?.takeIf { !it.isDummy() }?.yearlyPromoteSku ?: ""

    /**
     * Ends the shown promo until the next check finds one running.
     */
    fun clearPromo() {
        // Posting a dummy makes resolveSku fall back to the configured yearly id. Because the
        // check compares class names, a later check posts again only if it selects a non-dummy
        // promo.
        promoParams.postValue(DummyPromoParams())
    }
}

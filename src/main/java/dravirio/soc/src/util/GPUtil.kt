package dravirio.soc.src.util

import android.content.res.Resources
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import dravirio.soc.src.AppComponents
import dravirio.soc.src.SubscriptionPeriod
import dravirio.soc.src.models.SpannableStringData
import dravirio.soc.src.models.SpannableStringType
import dravirio.soc.src.subscriptionPeriodParsed
import java.text.NumberFormat
import java.util.Currency
import kotlin.math.roundToInt

object GPUtil {
    private const val DAYS_IN_WEEK = 7.0
    /**
     * Average month over leap years: 365.25 / 12 = 30.4375 days.
     */
    private const val DAYS_IN_MONTH = 365.25 / 12

    /**
     * Read on each access, so it returns whatever AppComponents holds at that moment.
     */
    val gson: Gson
        get() = AppComponents.gson

    /**
     * Unit the per-period prices on the pro page are shown in.
     */
    enum class PricePeriodUnit {
        MONTH, WEEK
    }

    fun getCurrentTime(): Long = System.currentTimeMillis()

    /**
     * Tokens are kept and sent trimmed; a null token becomes "".
     */
    fun sanitizeToken(token: String?): String = token?.trim() ?: ""

    /**
     * Uses the system display density, e.g. 16 dp at density 2.75 is 44 px.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    fun getStatusBarHeight(): Int {
        val resources = Resources.getSystem()
        // Looked up by name at runtime; returns 0 when the platform has no such dimen.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Finds the first part of the text wrapped in the markers of the type, such as
     * "CLCSPAN1_TermsCLCSPAN1_", strips both markers and returns the new text with the span of the
     * part that was wrapped (id 1 here); null when the text holds no such part.
     */
    fun parseSpannableMarker(text: String, type: SpannableStringType): Pair<String, SpannableStringData>? {
        val marker = Regex.escape(type.marker)
        // The backreference \1 requires the closing id to equal the opening one. The lazy .*?
        // takes the shortest wrapped part, and DOT_MATCHES_ALL lets that part span lines.
        val match = Regex("$marker(\\d+)_(.*?)$marker\\1_", RegexOption.DOT_MATCHES_ALL).find(text) ?: return null
        val spanId = match.groupValues[1].toInt()
        val inner = match.groupValues[2]
        // Nothing before the match changes, so start holds in the stripped text too, and the end
        // is start plus the inner text's length.
        val start = match.range.first
        return Pair(
            text.replaceRange(match.range, inner),
            SpannableStringData(start, start + inner.length, spanId, type)
        )
    }

    /**
     * The product's price, or with perUnit its price for one month or one week of its period,
     * e.g. a yearly 59.99 USD per month gives "$5.00".
     */
    fun formatPrice(skuDetails: SkuDetails, perUnit: Boolean, unit: PricePeriodUnit): String {
        val micros = if (perUnit) {
            val unitDays = if (unit == PricePeriodUnit.WEEK) DAYS_IN_WEEK else DAYS_IN_MONTH
            // Yearly 59.99 per month: 59_990_000 * 30.4375 / 365.25 ≈ 4_999_167 micros, which
            // formats as "$5.00".
            skuDetails.priceAmountMicros * unitDays / periodInDays(skuDetails)
        } else {
            skuDetails.priceAmountMicros.toDouble()
        }
        return formatMicros(micros, skuDetails.priceCurrencyCode)
    }

    /**
     * The product's price in the currency's format, per month when perMonth is set.
     */
    fun normalizedPrice(skuDetails: SkuDetails, perMonth: Boolean): String {
        return formatPrice(skuDetails, perMonth, PricePeriodUnit.MONTH)
    }

    /**
     * Percent saved by the product against the other one, both taken per day of their periods,
     * e.g. a yearly 60 against a monthly 10 saves 50; 0 when there is no other product or nothing
     * is saved.
     */
    fun findDiscountRate(skuDetails: SkuDetails, other: SkuDetails?): Int {
        // Guards the division below against a zero price in other; a zero-priced skuDetails itself
        // gives 100.
        if (other == null || other.priceAmountMicros <= 0L) {
            return 0
        }
        // Long divided by Double gives Double, so no integer truncation happens here.
        val pricePerDay = skuDetails.priceAmountMicros / periodInDays(skuDetails)
        val otherPricePerDay = other.priceAmountMicros / periodInDays(other)
        // Yearly 60 against monthly 10 gives 60/365.25 ≈ 0.1643 and 10/30.4375 ≈ 0.3285 per day, a
        // ratio of 0.5 and a rate of 50.
        val rate = ((1.0 - pricePerDay / otherPricePerDay) * 100).roundToInt()
        // A pricier product would give a negative rate; coerceIn clamps it to 0.
        return rate.coerceIn(0, 100)
    }

    /**
     * Fills a remote text: _DISCOUNT_ with the promo's discount against the original yearly
     * product, _TIMEINHOURS_ with the promo's hours.
     */
    fun replacePlaceholders(text: String, yearly: SkuDetails, yearlyOriginal: SkuDetails, hours: Int): String {
        // Every occurrence of each placeholder is replaced.
        return text
            .replace("_DISCOUNT_", findDiscountRate(yearly, yearlyOriginal).toString())
            .replace("_TIMEINHOURS_", hours.toString())
    }

    private fun formatMicros(micros: Double, currencyCode: String): String {
        // The default locale decides the currency symbol, its position and the separators.
        val format = NumberFormat.getCurrencyInstance()
        try {
            format.currency = Currency.getInstance(currencyCode)
        } catch (e: IllegalArgumentException) {
            // An unknown code keeps the locale's currency format
        }
        // Set after the currency, so the result rounds to at most two decimals even for a currency
        // that uses more.
        format.maximumFractionDigits = 2
        return format.format(micros / 1_000_000.0)
    }

    /**
     * Days in the product's ISO 8601 period ("P1W", "P1M", "P6M", "P1Y"); when the period is
     * missing, the period read from the product id.
     */
    private fun periodInDays(skuDetails: SkuDetails): Double {
        // Every part is optional, so "P" matches with total 0 and falls through to the product id;
        // "" does not match at all.
        val match = Regex("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?")
            .matchEntire(skuDetails.subscriptionPeriod.orEmpty())
        if (match != null) {
            val (years, months, weeks, days) = match.destructured
            // "P1Y" gives 365.25 days, "P6M" 182.625 and "P1W" 7.
            val total = (years.toIntOrNull() ?: 0) * 365.25 +
                    (months.toIntOrNull() ?: 0) * DAYS_IN_MONTH +
                    (weeks.toIntOrNull() ?: 0) * DAYS_IN_WEEK +
                    (days.toIntOrNull() ?: 0)
            if (total > 0) {
                return total
            }
        }
        // Used when the period is missing, unparsable or adds up to zero days.
        return when (skuDetails.subscriptionPeriodParsed) {
            SubscriptionPeriod.WEEK -> DAYS_IN_WEEK
            SubscriptionPeriod.MONTH -> DAYS_IN_MONTH
            SubscriptionPeriod.SIX_MONTH -> 6 * DAYS_IN_MONTH
            SubscriptionPeriod.YEAR -> 365.25
        }
    }
}

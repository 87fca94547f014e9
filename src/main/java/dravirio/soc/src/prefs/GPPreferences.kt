/*
 * Persists billing state in a commit-mode preferences store named "gplib": subscription SKU
 * details cached as original JSON, and per-token verification ask times, answer times and result
 * codes keyed by the sanitized token. getOrCreateInstance must run before getInstance, and the
 * expiry and status checks read back what the save methods wrote.
 */
package dravirio.soc.src.prefs

import android.content.Context
import com.android.billingclient.api.SkuDetails
import dev.fatihdogan.android.spreferences.SPreferences
import dravirio.soc.src.AppComponents
import dravirio.soc.src.util.GPUtil

class GPPreferences private constructor(context: Context) :
    SPreferences(context, "gplib", SPreferences.SaveMode.COMMIT) {
    companion object {
        private lateinit var instance: GPPreferences

        /** The companion under the name callers use. */
        val factory: Companion
            get() = this

        /**
         * The first context wins; later calls return the existing instance and ignore theirs.
         */
        fun getOrCreateInstance(context: Context): GPPreferences {
            if (!this::instance.isInitialized) {
                instance = GPPreferences(context)
            }
            return instance
        }

        /**
         * Throws IllegalStateException until getOrCreateInstance has run.
         */
        fun getInstance(): GPPreferences {
            if (!this::instance.isInitialized) {
                throw IllegalStateException()
            }
            return instance
        }
    }

    // Per-token verification timestamps and results, keyed by the sanitized token
    private val tokenLatestVerification by SPreferences.MapPref(SPreferences.LongPref())
    private val tokenLatestVerificationAsk by SPreferences.MapPref(SPreferences.LongPref())
    /**
     * Default -1 marks a token with no stored result.
     */
    private val tokenLatestVerificationResult by SPreferences.MapPref(SPreferences.IntPref(-1))
    private val skuSubsDetailsLocal by SPreferences.MapPref(SPreferences.StringPref(""))
    private var lastVerificationTime by SPreferences.LongPref()

    fun loadSkuDetails(skus: List<String>): Map<String, SkuDetails> {
        val storedSkuDetails =  mutableMapOf<String, SkuDetails>()
        // Missing or blank entries are skipped, so the result may hold fewer SKUs than asked for.
        skus.forEach { sku ->
            if (!skuSubsDetailsLocal[sku].isNullOrBlank()) {
                storedSkuDetails[sku] = SkuDetails(skuSubsDetailsLocal[sku])
            }
        }
        return storedSkuDetails
    }

    fun saveSkuDetails(map: Map<String, SkuDetails>) {
        map.forEach {
            skuSubsDetailsLocal[it.key] = it.value.originalJson
        }
    }

    fun saveVerificationResult(token_: String, result: Int, time: Long) {
        val token = GPUtil.sanitizeToken(token_)
        tokenLatestVerification[token] = time
        tokenLatestVerificationResult[token] = result
    }

    /**
     * When the last verification answer arrived.
     */
    fun saveLastVerificationTime(time: Long) {
        lastVerificationTime = time
    }

    fun saveVerificationAskTime(token_: String, time: Long) {
        val token = GPUtil.sanitizeToken(token_)
        tokenLatestVerificationAsk[token] = time
    }

    private fun getVerificationTime(token: String): Long {
        val token = GPUtil.sanitizeToken(token)
        return tokenLatestVerification[token]
    }

    private fun getVerificationAskTime(token: String): Long {
        val token = GPUtil.sanitizeToken(token)
        return tokenLatestVerificationAsk[token]
    }

    private fun getVerificationResult(token: String): Int {
        val token = GPUtil.sanitizeToken(token)
        return tokenLatestVerificationResult[token]
    }

    fun isVerificationExpired(token: String?, currentTime: Long): Boolean {
        val token = GPUtil.sanitizeToken(token)
        val verifyTime = getVerificationTime(token)

        // Expired only when the delay since the last ask has passed (or delay is 0) and the token
        // has no result, timeout is 0, or the timeout since the last answer has passed. Example:
        // delay 5000, timeout 60000, answered at 1000; at 7000 after an ask at 0 the delay has
        // passed but 6000 is under the timeout, so it is not expired.
        return (AppComponents.getInstance().delayMillis == 0L ||
                currentTime - getVerificationAskTime(token) > AppComponents.getInstance().delayMillis) &&
            (getVerificationResult(token) == -1 ||
                    AppComponents.getInstance().timeoutMillis == 0L ||
                    currentTime - verifyTime > AppComponents.getInstance().timeoutMillis)
    }

    fun isSubscriptionActive(token: String?): Boolean {
        // Only result code 3 counts as active; -1 and every other code do not.
        return getVerificationResult(GPUtil.sanitizeToken(token)) == 3
    }

    fun needsVerification(token: String?): Boolean {
        val token = GPUtil.sanitizeToken(token)
        // Codes -1 (no stored result) and 1 ask for verification.
        return getVerificationResult(token) == -1 ||
            getVerificationResult(token) == 1
    }
}

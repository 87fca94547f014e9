/*
 * Persists analytics bookkeeping in the "socanalytics" preference store: the install referrer
 * result, a count of failed referrer fetches, the store's first creation time, and which
 * transaction ids were logged. getInstance builds one instance and reuses it. Callers check
 * needsToInitializeIR, then call IRSave on success or IRFailed on failure. Logged transactions are
 * kept both in an object-held list and in a map keyed by "trans" plus the id, and a lookup accepts
 * either.
 */
package quanovel.app.prefs

import android.content.Context

import androidx.annotation.Keep

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails

import dev.fatihdogan.android.spreferences.SPreferences

import quanovel.app.models.IRDataModel
import quanovel.app.models.TransactionsLoggedModel

@Keep
class SocAnalyticsPref private constructor(context: Context) : SPreferences(
    context,
    "socanalytics",
    SPreferences.SaveMode.COMMIT
) {
    /**
     * Time of the successful referrer save; zero means no save has happened yet.
     */
    private var installReferrerInitiated by LongPref()
    private var installReferrerFailed by IntPref()
    private var installReferredData by NullableObjectPref(IRDataModel::class.java)
    private var transactionsLogged by ObjectPref(TransactionsLoggedModel::class.java, TransactionsLoggedModel())
    private val transactionsLoggedV2 by MapPref(IntPref())
    internal var firstInitTime by LongPref()

    init {
        // Runs on every construction, but only writes when the stored value is zero, so the first
        // creation time is kept afterwards.
        if (firstInitTime == 0L) {
            firstInitTime = System.currentTimeMillis()
        }
    }

    companion object {
        private lateinit var instance: SocAnalyticsPref
        fun getInstance(context: Context) : SocAnalyticsPref {
            // Only the first call's context builds the instance; later contexts are ignored.
            if (!::instance.isInitialized) {
                instance = SocAnalyticsPref(context)
            }

            return instance
        }
    }

    //region Install Referrer
    internal fun isInitializedIR() : Boolean {
        return installReferrerInitiated > 0
    }

    internal fun IRFailed() {
        installReferrerFailed++
    }

    internal fun needsToInitializeIR() : Boolean {
        // Retries stop after 10 recorded failures: an installReferrerFailed of 10 makes this false
        // even though nothing was saved.
        return !isInitializedIR() && installReferrerFailed < 10
    }

    internal fun IRSave(referrerClient: InstallReferrerClient) {
        val response: ReferrerDetails = referrerClient.installReferrer
        val referrerUrl: String = if (response.installReferrer != null) {
            response.installReferrer
        } else {
            ""
        }

        val referrerClickTime: Long = response.referrerClickTimestampSeconds
        val appInstallTime: Long = response.installBeginTimestampSeconds
        val instantExperience: Boolean = response.googlePlayInstantParam
        val referrerClickTimeServer: Long = response.referrerClickTimestampServerSeconds
        val appInstallTimeServer: Long = response.installBeginTimestampServerSeconds
        val installVersion: String = if (response.installVersion != null) {
            response.installVersion!!
        } else {
            ""
        }

        installReferredData = IRDataModel(referrerUrl,
            referrerClickTime,
            referrerClickTimeServer,
            appInstallTime,
            appInstallTimeServer,
            instantExperience,
            installVersion
        )

        // Stamped after the data is stored, so isInitializedIR turns true only once
        // installReferredData is written.
        installReferrerInitiated = System.currentTimeMillis()
    }

    internal fun getIRData() : IRDataModel? {
        return installReferredData
    }

    //endregion

    //region Transactions
    internal fun isTransactionLogged(transactionId: String): Boolean {
        return if (transactionsLogged.transactionIds.contains(transactionId)) {
            true
        } else {
            // For id "42" the map key is "trans42".
            transactionsLoggedV2["trans$transactionId"] > 0
        }
    }

    internal fun transactionLogged(transactionId: String) {
        if (!isTransactionLogged(transactionId)) {
            transactionsLogged.transactionIds.add(transactionId)
            // Reassigning calls the delegate's setter; the in-place add above does not call it.
            transactionsLogged = TransactionsLoggedModel(transactionsLogged.transactionIds)
            transactionsLoggedV2["trans$transactionId"] = 1
        }
    }
    //endregion
}

/*
 * Checks the app's purchase state when the store holds no purchase. It covers the first-open
 * yearly promotion and which yearly product it selects, and the pro flag and the restore dialog.
 * It also covers a verification push message that leaves the app unpaid, and the cap on analyzed
 * tags for a free user. Most actions finish their work on the main looper, so each test calls
 * idle() or polls with it before asserting.
 */
package lanrozo.app.billing

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import dravirio.soc.src.models.DummyPromoParams
import dravirio.soc.src.models.FirstTimePromotionParams
import hashtagmanager.app.Host
import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import hashtagmanager.app.R
import hashtagmanager.app.idle
import lanrozo.app.algorithm.TagAnalyzeRunner
import lanrozo.app.notification.MyFirebaseMessagingService
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.RemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.google.firebase.messaging.RemoteMessage
import java.util.Date
import java.util.concurrent.TimeUnit

/** The purchase check under Robolectric, where billing reaches no store. */
@RunWith(RobolectricTestRunner::class)
class BillingHelperTest {

    /** The database outlives one test in this process: the analyses made here are not left to later tests. */
    @After
    fun forgetAnalyses() {
        App.instance.appDatabase.openHelper.writableDatabase.execSQL("DELETE FROM TagAnalysisREntity")
    }

    @Test
    fun theFirstOpenPromoRunsForItsDayAndItsProductReplacesTheYearlyOneMeanwhile() {
        // RC firstOpenPromotionParams: 24 hours from the first open, on hm_pro_12_month_v2; inAppPurchaseSkus: yearly v3.
        val promo = { hoursAgo: Long ->
            AppPreferences.setDeviceFirstOpenTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hoursAgo))
            runBlocking { InAppSKUConstants.checkIfYearlyPromoAvailableSync() }.also { idle() }
        }
        val during = promo(1)
        assertTrue(during.promoValue is FirstTimePromotionParams)
        // One hour into a 24-hour window, about 23 hours remain. The range of 22 to 23 hours
        // allows for the time the call itself takes.
        assertTrue(during.remainingTime in TimeUnit.HOURS.toMillis(22)..TimeUnit.HOURS.toMillis(23))
        // While the promotion runs, yearlySku is the promotion's product and yearlySkuWithoutPromo
        // keeps the regular one.
        assertEquals("hm_pro_12_month_v2", InAppSKUConstants.yearlySku)
        assertEquals("hm_pro_12_month_v3", InAppSKUConstants.yearlySkuWithoutPromo)

        // 25 hours is past the 24-hour window, so dummy params come back and yearlySku falls back
        // to the regular product.
        val after = promo(25)
        assertTrue(after.promoValue is DummyPromoParams)
        assertEquals("hm_pro_12_month_v3", InAppSKUConstants.yearlySku)
    }

    @Test
    fun theAppIsUnpaidAndRestoreFindsNothing() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Requesting the pro dialog must neither make billing available nor set pro.
        App.instance.onProDialogRequested()
        idle()
        assertFalse(BillingHelper.isAvailable())
        // assertNotEquals(true, ...) accepts both false and a value that is still null.
        assertNotEquals(true, App.instance.proStatus.value)

        BillingHelper.showRestoreDialog(activity)
        idle()
        // The restore dialog is the latest one shown, and its message must be the first restore
        // text.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.restore_subs_message_1),
            shadowOf(dialog.findViewById<android.widget.TextView>(android.R.id.message)).innerText())
    }

    @Test
    fun aVerificationMessageWithoutAStorePurchaseGrantsNoPro() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // The payload names token-1, a purchase token the store client never returned.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm.googleapis.com")
            .addData("subsVerify", """{"tokens":[{"purchaseToken":"token-1","validation":3}]}""").build())
        // Polls up to 50 main-looper drains until verification reports complete. The assertion
        // after the loop fails if it never does.
        for (wait in 0 until 50) {
            idle()
            if (App.instance.gpClient.verificationCompleted().value == true) break
        }
        assertEquals(true, App.instance.gpClient.verificationCompleted().value)
        // Completion alone grants nothing: billing stays unavailable.
        assertFalse(BillingHelper.isAvailable())
    }

    @Test
    fun aFreeUserHasOnlyTheFreeNumberOfTagsAnalyzed() {
        Host.online(RuntimeEnvironment.getApplication())
        val tags = listOf("foodporn", "instafood", "yummy", "delicious", "homemade", "healthyfood", "vegan",
            "gym", "workout", "fitfam", "motivation", "health", "training", "ootd", "streetstyle", "outfit")
        // The limit comes from remote config. The 16 tags must exceed it, or the cap would not
        // show.
        val free = RemoteConfig.getMaxVisibleTagForFreeUsers()
        assertTrue(free < tags.size)
        runBlocking { TagAnalyzeRunner(tags).analyze() }

        var stored = emptyList<String>()
        val live = App.instance.appDatabase.getTagAnalysisDao().getTagAnalysesLive(tags, Date(0))
        val observer = androidx.lifecycle.Observer<List<lanrozo.app.appdata.room.tables.TagAnalysisREntity>> { rows ->
            stored = rows.map { it.tag }
        }
        live.observeForever(observer)
        for (wait in 0 until 50) {
            idle()
            if (stored.isNotEmpty()) break
        }
        live.removeObserver(observer)
        // Only the first free tags in input order are stored, so the runner cuts the list by
        // position before analyzing.
        assertEquals(tags.take(free).toSet(), stored.toSet())
    }
}

/*
 * Holds stateless helpers shared across the app, plus one Gson instance built once. Dark/light
 * mode is stored in AppPreferences under "darklightpref": the setter applies the mode to
 * AppCompatDelegate before saving it, and the readers fall back to the default mode. The time
 * helper turns a callback-based NTP fetch into a suspending call, and falls back to the device
 * clock if that throws.
 */
package lanrozo.app.util

import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.callables.CallableServices
import lanrozo.app.callbacks.ResultCallback
import lanrozo.app.enums.DarkLightModes
import lanrozo.app.util.extensions.cleanTag
import lanrozo.app.util.extensions.toHexString
import java.io.IOException
import java.security.InvalidKeyException
import java.lang.reflect.Modifier
import java.security.NoSuchAlgorithmException
import java.text.DateFormat
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object GeneralKTUtil {

    /**
     * Skips static fields, writes dates in the full style and keeps characters such as < and =
     * literal; Java callers reach it through the JvmName getter or getGson.
     */
    val gson: Gson = GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).setDateFormat(DateFormat.FULL, DateFormat.FULL).disableHtmlEscaping().create()
        @JvmName("gson") get

    @JvmStatic
    fun getGson(): Gson = gson

    /**
     * Maps [min, mid) onto [0, 0.5) and [mid, max) onto [0.5, 1] along two log-linear segments.
     * With the defaults the logs are 3, 7 and 8, so m1 = 0.25, n1 = -0.75, m2 = 1 and n2 = -7.
     * Then x = 100000 gives 0.25, and x = 10000000 gives 0.5.
     */
    fun logScaleFraction(x: Long, minXAxis: Double = 1000.0, midXAxis: Double = 10000000.0,
                         maxXAxis: Double = 100000000.0): Float {
        // m is the slope of the linear spline
        //  in the range x belongs
        // n is the intercept
        // y = mx + n
        val logMinXAxis = log10(minXAxis)
        val logMidXAxis = log10(midXAxis)
        val logMaxXAxis = log10(maxXAxis)
        val m1 = 1 / (logMidXAxis - logMinXAxis)
        val n1 = -1 * m1 * logMinXAxis
        val m2 = 1 / (logMaxXAxis - logMidXAxis)
        val n2 = -1 * m2 * logMidXAxis
        return when {
            x <= minXAxis -> 0.0F
            x >= maxXAxis -> 1.0F
            else -> {// Apply the formula to the the 2 lineal splines between 0 and 1. Scale down the result
                val logX = log10(x.toDouble())
                if (x < midXAxis) {
                    ((n1 + m1 * logX) / 2).toFloat()
                } else {
                    ((n2 + m2 * logX) / 2 + 0.5).toFloat()

                }
            }
        }
    }


    /**
     * Negative counts give "-" and counts under 1000 print as is. Otherwise exp is the
     * power-of-1000 group that picks the suffix, and the leading digits decide the decimals. 1500
     * gives "1.50k", or "1.5k" when allowZeroDecimals is false, because # drops trailing zeros.
     * 45600 gives "45.6k" and 123456 gives "123k".
     */
    fun formatCompactCount(count: Long, allowZeroDecimals: Boolean = true): String? {
        if (count < 0) return "-"
        if (count < 1000) return "" + count

        val exp = (ln(count.toDouble()) / ln(1000.0)).toInt()
        val leadingValue = (count / 1000.0.pow(exp.toDouble())).toInt()
        val hashes = if (allowZeroDecimals) "0" else "#"
        val format = if (leadingValue < 10) DecimalFormat("0.$hashes${hashes}") else if (leadingValue < 100) DecimalFormat(
            "0.$hashes") else DecimalFormat("0")
        return String.format("%s%c",
            format.format(count / 1000.0.pow(exp)),
            "kmbtpe"[exp - 1])
    }

    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun hmacSha256(data: String): String {
        // The key bytes are the UTF-8 encoding of this concatenation. The output is the
        // lowercase-free hex digest that toHexString produces from the 32-byte MAC.
        val keyString = "HMAC_KEY_PART_PLACEHOLDER" + "HMAC_KEY_SUFFIX_PLACEHOLDER"
        val sha256HMAC = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(keyString.toByteArray(charset("UTF-8")), "HmacSHA256")
        sha256HMAC.init(secretKey)
        return sha256HMAC.doFinal(data.toByteArray(charset("UTF-8"))).toHexString()
    }

    /**
     * The stored string is compared with each mode's value; a missing or unknown string yields
     * DEFAULT.
     */
    fun getDarkLightMode(): DarkLightModes {
        val preferences: SharedPreferences = AppPreferences.preferences
        for (mode in DarkLightModes.values()) {
            if (preferences.getString("darklightpref",
                    DarkLightModes.DEFAULT.getValue()) == mode.getValue()) return mode
        }
        return DarkLightModes.DEFAULT
    }

    fun setDarkLightMode(mode: DarkLightModes) {
        AppCompatDelegate.setDefaultNightMode(darkLightModeToNightMode(mode))
        val preferences: SharedPreferences = AppPreferences.preferences
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.putString("darklightpref", mode.getValue())
        editor.apply()
    }

    fun darkLightModeToNightMode(mode: DarkLightModes): Int {
        return when (mode) {
            // On Android 10 and later DEFAULT follows the system dark theme; before that it
            // follows battery saver.
            DarkLightModes.DEFAULT -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
            DarkLightModes.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            DarkLightModes.DARK -> AppCompatDelegate.MODE_NIGHT_YES
        }
    }

    fun isDarkModeActive(): Boolean {
        // For DEFAULT the answer comes from the night bits of the current configuration; LIGHT and
        // DARK answer from the stored choice alone.
        return if (getDarkLightMode() === DarkLightModes.DEFAULT) {
            val uiMode = App.instance.getResources()
                .getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK
            uiMode == Configuration.UI_MODE_NIGHT_YES
        } else {
            getDarkLightMode() === DarkLightModes.DARK
        }
    }

    /**
     * Texts no longer than visibleCount come back unchanged; longer ones keep their first
     * visibleCount characters followed by asterisks. The default count is read from remote config
     * on each call.
     */
    fun maskText(text: String, visibleCount: Int = RemoteConfig.getMaskedTagVisibleCharsCount()): String {
        if (text.length > visibleCount){
            var newText = text.substring(0, visibleCount)
            for (i in 0..(text.length - visibleCount)){
                newText += "*"
            }
            return newText

        } else{
            return text
        }
    }

    private val charPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')

    /**
     * Each character is drawn uniformly from the 62 letters and digits; a length of zero or less
     * gives an empty string.
     */
    @JvmStatic
    fun randomString(length:Int): String =(1..length).map { charPool[Random.nextInt(0, charPool.size)] }.joinToString("")

    @JvmStatic
    fun showAlertDialog(text: String, activity: BaseActivity, cancelButtonText: String? = null): Unit {
        val dialogClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                dismissOnPositiveButton(dialog, which)
            }

        val builder = AlertDialog.Builder(
            activity)
        builder.setMessage(text)
            .setPositiveButton(cancelButtonText ?: activity.getString(R.string.ok),
                dialogClickListener)
            .show()
    }

    @JvmStatic
    private fun dismissOnPositiveButton(dialog: DialogInterface, id: Int) {
        when (id) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
            }
        }
    }

    @JvmStatic
    fun splitTagList(listString: String): List<String> {
        if (listString.isNullOrBlank())
        {
            return emptyList()
        } else {
            // Splits on single spaces only, so "a  b" yields "a", "" and "b"; trim then strips
            // other whitespace at each entry's ends.
            return listString.split(" ").map { it.trim() };
        }

    }

    @JvmStatic
    fun joinTags(list: List<String>): String {
        // Each tag goes through cleanTag and is joined with the same single-space delimiter that
        // splitTagList splits on.
        if (list.isNullOrEmpty()) {
            return ""
        } else {
            return list.joinToString(" ") { it.cleanTag() };// explicit delimiter
        }
    }

    @JvmStatic
    fun updateDeviceFirstOpenTimeIfRequired(){
        var deviceFirstOpenTime = AppPreferences.getDeviceFirstOpenTime()

        // Acts only when a stored time exists and equals zero. It returns at once, and a
        // GlobalScope coroutine that is tied to no lifecycle stores callDeviceCheck's result.
        if (deviceFirstOpenTime != null && deviceFirstOpenTime==0L){
            GlobalScope.launch {
                val firstOpenTimeToSave = CallableServices.callDeviceCheck()
                AppPreferences.setDeviceFirstOpenTime(firstOpenTimeToSave)
            }
        }
    }


    /**
     * Suspends until fetchNtpTimeWithinInterval reports through ContinuationResumer; any throwable
     * from that path yields the device clock instead.
     */
    suspend fun getRealTimeStampSync(timeoutMs: Long = TimeUnit.MINUTES.toMillis(10)): Long{
        return try{
            return suspendCoroutine { cont: Continuation<Long> ->
                AppPreferences.fetchNtpTimeWithinInterval(ContinuationResumer(cont),
                    timeoutMs)
            }

        } catch (e: Throwable){
            return System.currentTimeMillis() // local time stamp
        }
    }


    /**
     * Adapts ResultCallback to a continuation, which may be resumed only once; a second onResult
     * would throw IllegalStateException.
     */
    private class ContinuationResumer(val continuation: Continuation<Long>): ResultCallback<Long> {
        override fun onResult(result: Long){
            this.resumeWithValue(result)
        }

        fun resumeWithValue(result: Long) {
            continuation.resumeWith(Result.success(result))
        }
    }
}

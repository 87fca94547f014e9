package quanovel.app.models

import androidx.annotation.Keep

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Install referrer data. Campaign values are read from the utm query parameters
 * of [referrerUrl]; the unparsed referrer is returned by [getRawData].
 */
@Keep
data class IRDataModel(
    val referrerUrl: String,
    val referrerClickTime: Long,
    val referrerClickServerTime: Long,
    val appInstallTime: Long,
    val appInstallServerTime: Long,
    val instantExperienceLaunched: Boolean,
    val installVersion: String
) {
    private fun getParameter(key: String): String {
        if (referrerUrl.isBlank()) return ""
        var value = ""
        try {
            // Throwing here sends both an unparseable URL and a missing parameter into the same
            // raw scan.
            value = referrerUrl.toHttpUrlOrNull()?.queryParameter(key) ?: throw Error()
        } catch (error: Throwable) {
            // Not a parseable URL or no such parameter: scan the raw key=value pairs
            for (keyValue in referrerUrl.split("&")) {
                // The first pair containing the key wins. For example,
                // "utm_source=abc&utm_medium=cpc" has no scheme, so it does not parse as a URL,
                // and the scan gives "abc" for utm_source.
                if (keyValue.contains(key)) {
                    if (keyValue.contains("=")) {
                        try {
                            value = keyValue.split("=")[1]
                        } catch (e: Throwable) {
                        }
                        break
                    }
                }
            }
        }
        // The result is "" when nothing is found, so the getters never return null.
        return value
    }

    fun getRawData(): String? = referrerUrl

    fun getSource(): String? = getParameter("utm_source")

    fun getMedium(): String? = getParameter("utm_medium")

    fun getCampaign(): String? = getParameter("utm_campaign")

    fun getUtmTerm(): String? = getParameter("utm_term")

    fun getUtmContent(): String? = getParameter("utm_content")
}

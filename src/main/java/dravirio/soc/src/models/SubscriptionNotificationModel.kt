package dravirio.soc.src.models

import androidx.annotation.Keep

/**
 * The verification answer sent by messaging under the "subsVerify" key: one result per purchase
 * token.
 */
@Keep
class SubscriptionNotificationModel(private val tokens: List<TokenResult>? = null) {

    /**
     * A missing tokens field yields an empty list, so callers need no null check.
     */
    fun getTokens(): List<TokenResult> = tokens ?: emptyList()

    /**
     * validation: 3 = active, 1 = not verified yet, 0 = rejected as not a real purchase; other
     * values (such as an ended subscription) are not active.
     */
    @Keep
    class TokenResult(
        val purchaseToken: String = "",
        val validation: Int = -1,
        val purchaseEventData: SubsEventData? = null
    ) {
        fun isValid(): Boolean = validation == ACTIVE

        // Only 0 counts here; an unknown value or the default -1 is neither valid nor totally
        // invalid.
        fun isTotallyInValid(): Boolean = validation == REJECTED
    }

    companion object {
        const val ACTIVE = 3
        const val REJECTED = 0
    }
}

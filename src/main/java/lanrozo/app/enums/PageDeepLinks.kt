package lanrozo.app.enums

enum class PageDeepLinks(val value: String) {
    FIRST_DAY_PROMO("first_day_promo"),
    PROMO_WITH_PRO_OPEN("promo_open"),
    PROMO_GENERAL_WITH_PRO_OPEN("promo_general_open"),
    MESSAGE_CENTER("message_center");

    companion object {
        /**
         * Fixed key shared by every constant; each constant carries its own string value to pair
         * with it.
         */
        fun getKey(): String {
            return "page_deep_link"
        }

        /** The same intent extra key under the names callers use. */
        const val KEY = "page_deep_link"
        const val extraKey = KEY
    }
}

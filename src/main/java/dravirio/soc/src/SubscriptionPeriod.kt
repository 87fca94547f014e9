package dravirio.soc.src

/**
 * Length of a subscription product's billing period.
 */
enum class SubscriptionPeriod {
    /**
     * Declared from shortest to longest, so ordinal comparisons follow period length.
     */
    WEEK, MONTH, SIX_MONTH, YEAR
}

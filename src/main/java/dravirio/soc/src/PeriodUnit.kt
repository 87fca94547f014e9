package dravirio.soc.src

/**
 * Unit of an ISO 8601 period such as a free trial ("P7D", "P1W", "P1M", "P1Y").
 */
enum class PeriodUnit {
    /**
     * One constant for each ISO 8601 period letter: D, W, M and Y.
     */
    DAY, WEEK, MONTH, YEAR
}

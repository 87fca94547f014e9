package dravirio.soc.src

class FreeTrialPeriod(iso8601Duration: String) {
    val count: Int
    val unit: PeriodUnit

    init {
        // Extract duration and unit from ISO 8601
        val match = "P([0-9]*)([YMWD])".toRegex().matchEntire(iso8601Duration)
        val groups = match?.groupValues
        // fall back to defaults when the duration does not match
        count = (groups?.get(1))?.toInt() ?: 0
        unit = when (groups?.get(2)) {
            "Y" -> PeriodUnit.YEAR
            "W" -> PeriodUnit.WEEK
            "M" -> PeriodUnit.MONTH
            else -> PeriodUnit.DAY
        }
    }
}

package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * Whether the backend already holds the event; null when the answer does not say.
 */
@Keep
data class AnalyticsEventCheckOutput(val eventSaved: Boolean? = null) : BaseOutput()

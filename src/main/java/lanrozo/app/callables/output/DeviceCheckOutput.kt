package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * When the backend first saw this device, in milliseconds; null when it does not say.
 */
@Keep
data class DeviceCheckOutput(val creationTime: Long? = null) : BaseOutput()

package lanrozo.app.callables.input

import androidx.annotation.Keep

/**
 * Asks when the backend first saw this device; only the base fields are sent.
 */
@Keep
class DeviceCheckInput : BaseInput()

package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * The backend's answer to a device registration; a non-null answer means the device is registered.
 */
@Keep
class DeviceRegisterOutput : BaseOutput()

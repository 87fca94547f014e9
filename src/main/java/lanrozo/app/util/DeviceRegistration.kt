package lanrozo.app.util

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import lanrozo.app.callables.CallableServices
import lanrozo.app.callables.input.DeviceRegisterInput
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DeviceRegistration {

    /**
     * Registers the current device's FCM token with the server.
     *
     * @param token Optional FCM token. If not provided, the token will be fetched from Firebase.
     */
    fun register(token: String? = null) {
        if (token == null) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener(::onTokenFetched)
        } else {
            internalRegister(token)
        }
    }

    /**
     * Only a confirmed server success records the token, so a failed call is retried on the next
     * register with the same token.
     */
    private fun internalRegister(fcmToken: String) {
        // Skip the network call if this exact token was already registered.
        if (AppPreferences.getLastRegisteredFcmToken() == fcmToken) return
        // Launched on GlobalScope so the call outlives any screen; two quick calls with the same
        // token can both reach the server.
        GlobalScope.launch {
            val isSuccess = CallableServices.callDeviceRegister(DeviceRegisterInput(fcmToken = fcmToken)) != null
            if (isSuccess) {
                AppPreferences.setLastRegisteredFcmToken(fcmToken)
            }
        }
    }

    /**
     * A failed token fetch is dropped without retry.
     */
    private fun onTokenFetched(task: Task<String>) {
        if (task.isSuccessful) {
            internalRegister(task.result)
        }
    }
}

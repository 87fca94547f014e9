/*
 * Writes this device's app context document to Firestore with its user agent and version code, and
 * creates the full document instead when the update finds none. Only after the context write or
 * create succeeds does it ask Firebase Messaging for the push token and write that in a second
 * update, so the token update never targets a missing document. Every failed write is recorded to
 * Crashlytics and stops the chain.
 */
package lanrozo.app.firestore.appcontext

import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.messaging.FirebaseMessaging

import lanrozo.app.App
import lanrozo.app.firestore.documents.AppContextDocument
import lanrozo.app.firestore.documents.AppContextReference

import retro.falconapi.models.output.singletons.UserAgent

/**
 * Firestore application context helper.
 */
object FirestoreHelper {
    /**
     * Updates the [AppContextDocument] on firestore database,
     * creating it when it does not exist yet.
     */
    @JvmStatic
    fun updateAppContext() {
        appContextReference().createDocument()
            .withFalconUserAgent(UserAgent.getInstance().toString())
            .withVersionCode(120)
            .commit { ex -> when {
                // NOT_FOUND means the update hit a missing document, so the full document is
                // created instead; other errors are recorded and the token is not refreshed.
                ex is FirebaseFirestoreException && ex.code == FirebaseFirestoreException.Code.NOT_FOUND
                    -> createAppContext()
                ex != null
                    -> FirebaseCrashlytics.getInstance().recordException(Exception("Cannot update app context", ex))
                else
                    -> refreshNotificationToken()
            } }
    }

    /**
     * Creates the [AppContextDocument] on firestore database.
     */
    private fun createAppContext() {
        val reference = appContextReference()
        AppContextDocument().apply {
            deviceId = App.instance.dataRepository.userContext.deviceId
            deviceIdHashString = App.instance.dataRepository.userContext.getDeviceIdHash().toString()
            falconUserAgent = UserAgent.getInstance().toString()
            // Both codes are set only at creation; updateAppContext later writes just versionCode,
            // so firstVersionCode keeps the value it was created with.
            versionCode = 120
            firstVersionCode = 120
        }.also { document ->
            reference.setAsync(document) { ex ->
                when {
                    ex != null
                        -> FirebaseCrashlytics.getInstance().recordException(Exception("Cannot create app context", ex))
                    else
                        -> refreshNotificationToken()
                }
            }
        }
    }

    /**
     * Retrieves the user token to send push notifications,
     * then updates this data on firestore database.
     */
    private fun refreshNotificationToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { updateNotificationToken(it) }
    }

    /**
     * Handles a [Task] of the user push notification token.
     */
    private fun updateNotificationToken(task: Task<String>) {
        // A failed token task is dropped without a write or a Crashlytics record.
        if (task.isSuccessful) {
            // A null token returns early, leaving the stored token unchanged.
            val token = task.result ?: return
            appContextReference().createDocument()
                .withNotificationToken(token)
                .commit {
                    if (it != null) FirebaseCrashlytics.getInstance().recordException(Exception("Cannot update notification token.", it))
                }

        }
    }

    /**
     * Retrieves the reference of this device's [AppContextDocument].
     */
    fun appContextReference() =
        App.instance.fireStoreController.getAppContextCollection().getDocument(App.instance.dataRepository.userContext.deviceId)

}

/*
 * Pairs app context documents with an updater whose chainable methods add single fields, named
 * after the AppContextDocument properties so updates hit the stored fields.
 */
package lanrozo.app.firestore.documents

import lanrozo.app.firestore.DocumentBuilder
import lanrozo.app.firestore.DocumentReference

/**
 * Document reference of the application context collection.
 */
class AppContextReference: DocumentReference<AppContextDocument, AppContextReference.AppContextUpdater>() {
    override fun newDocumentInstance() = AppContextUpdater()

    inner class AppContextUpdater : DocumentBuilder() {
        // The cast lets each call chain straight into the next with-method.
        fun withFalconUserAgent(value: String) = addField(
            AppContextDocument::falconUserAgent.name,
            value
        ) as AppContextUpdater
        fun withNotificationToken(value: String?) = addField(
            AppContextDocument::notificationToken.name,
            value
        ) as AppContextUpdater
        fun withVersionCode(value: Int) = addField(
            AppContextDocument::versionCode.name,
            value
        ) as AppContextUpdater
    }
}

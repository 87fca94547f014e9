/*
 * Holds the fields of one device's app context document; createAppContext assigns the lateinit
 * fields before writing it.
 */
package lanrozo.app.firestore.documents

import lanrozo.app.firestore.BaseDocument

/**
 * Application context document at firestore database.
 */
class AppContextDocument: BaseDocument() {
    lateinit var deviceId: String
    lateinit var deviceIdHashString: String
    lateinit var falconUserAgent: String
    var notificationToken: String? = null
    var versionCode: Int = 0
    var firstVersionCode: Int = 0
}

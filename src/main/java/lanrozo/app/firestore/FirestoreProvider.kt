/*
 * Configures the shared Firestore instance with local persistence turned off and hands out the
 * typed AppContext collection.
 */
package lanrozo.app.firestore

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import lanrozo.app.firestore.documents.AppContextReference

class FirestoreProvider {
    private val firestore: FirebaseFirestore

    init {
        val firestoreSettings = FirebaseFirestoreSettings
            .Builder()
            .setPersistenceEnabled(false)
            .build()

        firestore = FirebaseFirestore.getInstance()
        // Firestore accepts settings only before the instance is first used, so creating this
        // provider after other Firestore access throws.
        firestore.setFirestoreSettings(firestoreSettings)
    }

    fun getAppContextCollection(): TypedCollection<AppContextReference> {
        return TypedCollection(firestore, "AppContext", AppContextReference::class.java)
    }
}

/*
 * Binds a Firestore collection name to a reference class, creating a fresh reference wrapper by
 * reflection for each lookup.
 */
package lanrozo.app.firestore

import com.google.firebase.firestore.FirebaseFirestore

class TypedCollection<T: DocumentReference<*, *>>(private val store: FirebaseFirestore, private val collectionName: String, private val cls: java.lang.Class<T>) {
    private fun getCollection():  com.google.firebase.firestore.CollectionReference {
        return store.collection(collectionName)
    }


    /**
     * Get document in the collection with id
     * */
    fun getDocument(id: String): T{
        if(id.isBlank()) {
            throw IllegalStateException("Id cannot be blank.")
        }

        // A slash would turn the id into a longer path instead of a single document id.
        if(id.contains('/')) {
            throw IllegalStateException("Id cannot contains /")
        }

        val documentReference = getCollection().document(id)
        // Reflection needs T to have an accessible no-argument constructor; the new wrapper gets
        // its reference right after.
        val document = cls.newInstance()
        document.documentReference = documentReference
        return document
    }
}

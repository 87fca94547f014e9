/*
 * Typed wrapper around a Firestore document reference: setAsync writes a whole document object,
 * and createDocument hands out a builder bound to the same reference for field updates. Subclasses
 * supply the builder type through newDocumentInstance, and documentReference must be assigned
 * first, as TypedCollection.getDocument does.
 */
package lanrozo.app.firestore

import com.google.firebase.firestore.SetOptions

abstract class DocumentReference<T: BaseDocument, F: DocumentBuilder> {
    lateinit var documentReference: com.google.firebase.firestore.DocumentReference

    /**
     * Stamps updateTime on the object before writing; the default merge option keeps stored fields
     * that the object leaves out.
     */
    fun setAsync(obj: BaseDocument, options: SetOptions = SetOptions.merge(), callback: ((Exception?) -> Unit)?) {
        obj.updateTime = System.currentTimeMillis()
        this.setDocument(obj, options, callback)
    }

    private fun setDocument(document: Any, options: SetOptions, callback: ((Exception?) -> Unit)?){
        val task = documentReference.set(document, options)
        // Without a callback, the write still runs but no listener is attached.
        val callbackListener = callback ?: return
        task.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                callbackListener(null)
            } else {
                if(task.isCanceled) {
                    callbackListener(Exception("Task is cancelled."))
                } else if(task.exception != null){
                    callbackListener(task.exception)
                } else{
                    callbackListener(Exception("Unknown error."))
                }
            }
        }
    }

    fun createDocument(): F {
        val document = newDocumentInstance()
        document.documentReference = documentReference
        return document
    }

    protected abstract fun newDocumentInstance(): F

    class ResultDoesNotExistException(): Exception("Result does not exist.") { }
}

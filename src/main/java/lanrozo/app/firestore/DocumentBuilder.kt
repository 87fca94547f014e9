/*
 * Collects field name/value pairs and writes them to one Firestore document in a single update,
 * reporting the outcome through an optional callback. documentReference must be set before commit,
 * as DocumentReference.createDocument does.
 */
package lanrozo.app.firestore

import com.google.android.gms.tasks.Task

open class DocumentBuilder {
    lateinit var documentReference: com.google.firebase.firestore.DocumentReference

    private val fieldNames = mutableListOf<String>()
    private val fieldValues = mutableListOf<Any?>()

    /**
     * Checks are ordered: success gives null, then cancellation, then the task's own exception,
     * and otherwise a generic error.
     */
    private fun handleUpdateResult(callback: ((Exception?) -> Unit)?, task: Task<*>) {
        if (task.isSuccessful) {
            callback?.invoke(null)
        } else if (task.isCanceled) {
            callback?.invoke(Exception("Task is cancelled."))
        } else if (task.exception != null) {
            callback?.invoke(task.exception)
        } else {
            callback?.invoke(Exception("Unknown error."))
        }
    }

    /**
     * The unchecked cast lets subclass builders chain calls while keeping their own type; the
     * caller picks F.
     */
    fun <F : DocumentBuilder> addField(name: String, value: Any?): F {
        fieldNames.add(name)
        fieldValues.add(value)
        return this as F
    }

    fun commit(callback: ((Exception?) -> Unit)?) {
        // With nothing queued, success is reported without touching the store, so updateTime is
        // not bumped.
        if (fieldNames.isEmpty()) {
            callback?.invoke(null)
            return
        }

        // Interleaved field names and values for the update call
        val array = arrayOfNulls<Any>(fieldNames.size * 2)

        fieldNames.forEachIndexed { i, s ->
            val fieldNameIndex = i * 2
            val fieldValueIndex = i * 2 + 1
            array[fieldNameIndex] = fieldNames[i]
            array[fieldValueIndex] = fieldValues[i]
        }

        // updateTime always goes first; for example, fields a=1 and b=2 give update(updateTime,
        // now, a, 1, b, 2). Queued fields stay queued after commit.
        documentReference
            .update("updateTime", System.currentTimeMillis(), *array)
            .addOnCompleteListener { task ->
                handleUpdateResult(callback, task)
            }
    }
}

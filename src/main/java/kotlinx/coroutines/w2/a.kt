@file:JvmName("a")

package kotlinx.coroutines.w2

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Waits for completion of this task without blocking a thread.
 *
 * This suspending function is cancellable.
 * If the [Task] completes exceptionally, then it throws the corresponding exception.
 *
 * When the [Task] is complete, it resumes the corresponding continuation.
 */
suspend fun <T> Task<T>.a(): T {
    // fast path when task is already complete
    if (isComplete) {
        // The exception is checked first, so a failed task throws its own exception and only a
        // cancelled one throws CancellationException.
        val e = exception
        if (e != null) throw e
        else if (isCanceled) throw CancellationException("Task $this was cancelled normally.")
        else return result
    }
    // A task that is not yet complete is awaited through a listener instead of by blocking a
    // thread.
    return suspendCancellableCoroutine<T> { cont ->
        addOnCompleteListener(object : OnCompleteListener<T> {
            override fun onComplete(task: Task<T>) {
                val e = exception
                // A cancelled task cancels the coroutine, and a failed one resumes it with the
                // task's exception.
                if (e == null) {
                    // the only way to have a CancellationException in the task
                    if (isCanceled) cont.cancel() else cont.resume(result)
                }
                else cont.resumeWithException(e)
            }
        })
    }
}

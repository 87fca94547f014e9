@file:JvmName("b_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.coroutines.v2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.internal.b0
import kotlinx.coroutines.internal.v
import kotlinx.coroutines.internal.w
import kotlinx.coroutines.l0
import kotlinx.coroutines.x
import kotlinx.coroutines.y1

/**
 * Runs the block in the current thread, with the thread context of [completion] installed
 * until the block returns or suspends, and resumes [completion] if it did not suspend.
 */
public fun <T> (suspend () -> T).a(completion: Continuation<T>) {
    // The block is invoked with and resumed through the continuation returned here, never through
    // completion directly.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The value returned here is handed back in the finally block, so it is restored whether
        // the block returns, suspends or throws.
        val oldValue = b0.c(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (this as Function1<Continuation<T>, Any?>).invoke(actualCompletion)
        } finally {
            b0.a(context, oldValue)
        }
    } catch (e: Throwable) {
        // A failure goes to the continuation instead of the caller, and the early return keeps it
        // from being resumed a second time.
        actualCompletion.resumeWithException(e)
        return
    }
    // COROUTINE_SUSPENDED means the block resumes the continuation itself later, so resuming here
    // too would resume it twice.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resume(value as T)
    }
}

/**
 * Same as [a], for a block with a receiver.
 */
public fun <R, T> (suspend R.() -> T).b(receiver: R, completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = b0.c(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            b0.a(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWithException(e)
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resume(value as T)
    }
}

/**
 * Runs the block directly in this coroutine and returns its result, or [COROUTINE_SUSPENDED]
 * while it or its children are still running. A failure is rethrown.
 */
fun <T, R> v<T>.c(receiver: R, block: suspend R.() -> T): Any? {
    y0()
    val result = try {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // A thrown exception becomes the result, so it is checked through W the same way as a
        // normal return.
        x(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = W(result)
    if (state === y1.b) return COROUTINE_SUSPENDED
    if (state is x) {
        val exception = state.b
        val continuation = q
        throw if (l0.d() && continuation is CoroutineStackFrame) w.a(exception, continuation) else exception
    }
    return y1.h(state)
}

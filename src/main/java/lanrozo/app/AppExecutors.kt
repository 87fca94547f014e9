/*
 * Holds four shared executors: one posts each Runnable to the main Looper, two fixed pools of 20
 * threads serve network and disk work, and a cached pool grows as needed.
 */
package lanrozo.app

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors {
    val mainThreadExecutor: Executor
    val networkExecutor: Executor
    val cachedExecutor: Executor
    val diskExecutor: Executor

    fun mainThread() = mainThreadExecutor

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // post only queues the command, so it runs later on the main thread and never inline
            // on the calling thread.
            mainThreadHandler.post(command)
        }
    }

    init {
        mainThreadExecutor = MainThreadExecutor()
        networkExecutor = Executors.newFixedThreadPool(20)
        diskExecutor = Executors.newFixedThreadPool(20)
        cachedExecutor = Executors.newCachedThreadPool()
    }
}

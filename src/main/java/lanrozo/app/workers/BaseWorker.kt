/*
 * Common base for the app's coroutine workers. doWork switches to the IO dispatcher, optionally
 * logs a start line, runs the subclass's doWorkCore2, then optionally logs an end line with
 * duration and any error message. A random ten-character id ties each start line to its end line.
 * Every run reports success, whatever doWorkCore2 returns or throws.
 */
package lanrozo.app.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.RemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    abstract suspend fun doWorkCore2(): Result

    /**
     * The body some workers write under this name; their doWorkCore2 runs it.
     */
    open suspend fun doWorkCore(): Result = Result.success()

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val id = GeneralKTUtil.randomString(10)
        val timeStart = System.currentTimeMillis()
        if (isLoggable() && RemoteConfig.isRefreshWorkerLoggerEnabled()) {
            // The worker's input data is logged as a JSON map of its keys and values.
            val startInfo = mapOf("workerData" to GeneralKTUtil.gson.toJson(inputData.keyValueMap))
            Log.d(
                "WORK_START",
                "${this@BaseWorker::class.java.simpleName}, $startInfo, $id"
            )
        }
        var error = ""
        try {
            doWorkCore2()
        } catch (t: Throwable) {
            error = t.message.orEmpty()
        }
        val totalTime = (System.currentTimeMillis() - timeStart)
        if (isLoggable() && RemoteConfig.isRefreshWorkerLoggerEnabled()) {
            // Integer division gives whole minutes: 150000 ms becomes 150 s, then 2 minutes. Runs
            // shorter than a minute log 0.
            val endInfo = mapOf("totalTime" to (totalTime / 1000 / 60).toInt())
            Log.d(
                "WORK_END",
                "${this@BaseWorker::class.java.simpleName}, $endInfo, $id, $error"
            )
        }
        return@withContext Result.success()
    }

    /**
     * Both log lines also need the remote-config switch on; a subclass returns false to silence
     * them.
     */
    open fun isLoggable(): Boolean = true
}

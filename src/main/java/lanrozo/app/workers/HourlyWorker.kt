/*
 * Worker with an empty body that returns success; BaseWorker still does the start and end logging.
 */
package lanrozo.app.workers

import android.content.Context
import androidx.work.WorkerParameters

class HourlyWorker(context: Context, workerParams: WorkerParameters) :
    BaseWorker(context, workerParams) {
    override suspend fun doWorkCore2(): Result {
        return Result.success()
    }
}

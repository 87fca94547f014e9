package lanrozo.app.workers

import android.content.Context
import androidx.work.WorkerParameters
import lanrozo.app.algorithm.TagFindRunner
import lanrozo.app.tags.TagManager

/**
 * Shows a loading flag and publishes the finder result through the shared TagManager instance.
 */
class TagFinderWorker(context: Context, params: WorkerParameters) : BaseWorker(context, params) {

    companion object {
        private const val KEY_DATA_ONE = "KEY_DATA_1"
        private const val KEY_DATA_TWO = "KEY_DATA_2"
        private const val KEY_DATA_THREE = "KEY_DATA_3"

        val keyDataOne: String
            get() = KEY_DATA_ONE

        private const val TAG_FINDER_WORK_NAME = "TAG_FINDER"
        private const val TAG_FINDER_UNIQUE_WORK_NAME = "TAG_FINDER_UNIQUE"

        val tagFinderWorkName: String
            get() = TAG_FINDER_WORK_NAME

        val tagFinderUniqueWorkName: String
            get() = TAG_FINDER_UNIQUE_WORK_NAME
    }

    override suspend fun doWorkCore2(): Result {
        val manager = TagManager
        // Clearing the old result while loading is set keeps observers from showing stale data
        // during the run. The worker runs off the main thread, so values are posted.
        manager.getLoading().postValue(true)
        manager.getFinderResult().postValue(null)

        // A missing input value becomes an empty string, so the runner still runs.
        val credentials = inputData.getString(TagFinderWorker.keyDataOne) ?: ""
        val service = TagFindRunner(credentials)
        val result = service.run()
        manager.getFinderResult().postValue(result)
        // Loading is cleared only after the result is set, so observers see the new result when
        // loading ends.
        manager.getLoading().postValue(false)

        return Result.success()
    }
}

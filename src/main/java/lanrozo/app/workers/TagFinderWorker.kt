/*
 * A WorkManager worker that runs a tag finder on one hashtag taken from its input data and
 * publishes the outcome through the shared TagManager state. doWorkCore2 moves onto the main
 * dispatcher and then calls doWorkCore. doWorkCore raises the loading flag, clears the old result,
 * runs TagFindRunner, stores its result and lowers the flag. The companion exposes the input key
 * and work names through getters.
 */
package lanrozo.app.workers

import android.content.Context
import androidx.work.WorkerParameters
import lanrozo.app.algorithm.TagFindRunner
import lanrozo.app.tags.TagManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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

    // The LiveData values below are set, so the body runs on the main thread.
    override suspend fun doWorkCore2(): Result = withContext(Dispatchers.Main) { doWorkCore() }

    override suspend fun doWorkCore(): Result {
        val manager = TagManager.instance
        // Loading is raised before the old result is cleared, so observers never see an idle state
        // with a stale result.
        manager.loading.value = true
        manager.finderResult.value = null

        // A missing input value falls back to an empty string, so a runner is always built.
        val initialHashtag = inputData.getString(TagFinderWorker.keyDataOne) ?: ""
        val runner = TagFindRunner(initialHashtag)
        val result = runner.run()
        // The result is stored before loading is lowered, so it is already set when observers see
        // loading end.
        manager.finderResult.value = result
        manager.loading.value = false

        return Result.success()
    }
}

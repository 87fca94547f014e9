/*
 * Searches each hashtag with the tag searcher and uploads all results as one batch.
 * enqueueSearchUpload writes the hashtags into input data and enqueues a one-time request tagged
 * with workName. doWorkCore reads a string array, removes duplicates and passes the set to
 * getResponsesForHashtags. That method turns each callback-based search into a suspend call and
 * flattens the results for CallableServices.callSearchDataUpload. A failed search adds an empty
 * list instead of stopping the batch.
 */
package lanrozo.app.workers

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.network.ApiClient
import lanrozo.app.App
import lanrozo.app.callables.CallableServices
import lanrozo.app.callables.input.SearchUploadInput
import lanrozo.app.callables.input.SearchUploadInputData
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retro.falconapi.errors.FalconError
import retro.falconapi.errors.UnknownFalconError
import retro.falconapi.models.output.Containers.TagResultContainer
import retrofit2.Response

class TagSearchUploadWorker(context: Context, params: WorkerParameters) : BaseWorker(context, params) {
    companion object {
        private const val TAG_SEARCH_UPLOAD_WORK_NAME = "TAG_SEARCH_UPLOAD"
        private const val HASHTAGS_KEY = "KEY_DATA_HASHTAGS"
        val hashtagsKey: String
            get() = HASHTAGS_KEY
        val workName: String
            get() = TAG_SEARCH_UPLOAD_WORK_NAME

        /**
         * The hashtags are searched one after another: each suspendCoroutine waits for its
         * callback before the next search starts. For example, with {"a","b"}, if "a" returns two
         * results and "b" fails, the input holds two entries.
         */
        suspend fun getResponsesForHashtags(hashtags: Set<String>): SearchUploadInput {
            val data = hashtags.map { hashtag ->
                try {
                    suspendCoroutine<List<SearchUploadInputData>> { continuation ->
                        App.instance.falconApiController.getTagSearcher()
                            .search(hashtag, { response: Response<TagResultContainer> ->
                                val container = response.body()
                                if (container != null) {
                                    // If building the list throws, the hashtag still resumes with
                                    // an empty list rather than leaving the coroutine suspended.
                                    try {
                                        continuation.resume(
                                            container.results?.map { output ->
                                                SearchUploadInputData(output.name, output.media_count.toLong())
                                            } ?: listOf()
                                        )
                                    } catch (e: Throwable) {
                                        continuation.resume(listOf())
                                    }
                                } else {
                                    // A response without a body counts as a failed search
                                    continuation.resumeWithException(UnknownFalconError())
                                }
                            }, { error: FalconError ->
                                continuation.resumeWithException(error)
                            })
                    }
                } catch (e: Throwable) {
                    // Errors passed to resumeWithException are rethrown at the suspension point
                    // and land here, so that hashtag contributes nothing.
                    listOf<SearchUploadInputData>()
                }
            }
            // Flattening keeps the set's iteration order, with each hashtag's results grouped
            // together.
            return SearchUploadInput(data.flatten())
        }

        fun enqueueSearchUpload(hashtags: List<String>) {
            // An empty list enqueues no work at all.
            if (hashtags.isEmpty()) {
                return
            }
            val data = Data.Builder()
                    .putStringArray(hashtagsKey, hashtags.toTypedArray())
                    .build()
            val work = OneTimeWorkRequest.Builder(TagSearchUploadWorker::class.java)
                    .setInputData(data)
                    .addTag(workName)
                    .build()
            // This is a plain enqueue, not unique work, so repeated calls schedule separate
            // requests.
            WorkManager.getInstance(App.instance).enqueue(work)
        }
    }

    override suspend fun doWorkCore2(): Result = doWorkCore()

    override suspend fun doWorkCore(): Result {
        // The array is read with TagUploadWorker.getDataKey(), not hashtagsKey, which
        // enqueueSearchUpload writes.
        val hashtags = inputData.getStringArray(TagUploadWorker.getDataKey())
        // A null or empty array ends the work as successful without any upload.
        if (hashtags.isNullOrEmpty()) {
            return Result.success()
        }
        // Converting to a set means each duplicate hashtag is searched only once.
        val data = TagSearchUploadWorker.getResponsesForHashtags(hashtags.toSet())
        CallableServices.callSearchDataUpload(data)
        // The upload call's outcome is not checked here; success is returned once it completes
        // without throwing.
        return Result.success()
    }
}

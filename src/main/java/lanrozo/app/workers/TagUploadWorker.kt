/*
 * Uploads hashtags in the background through WorkManager. enqueueUpload stores the names in the
 * work input and schedules a tagged one-time request. When the work runs, doWorkCore reads the
 * names back, looks each one up and passes names and results to CallableServices.
 */
package lanrozo.app.workers

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import lanrozo.app.App
import lanrozo.app.callables.input.HashtagsUploadInput
import lanrozo.app.callables.CallableServices
import org.json.JSONObject
import retro.falconapi.errors.NotFoundError

class TagUploadWorker(context: Context, params: WorkerParameters)
  : BaseWorker(context, params) {

  companion object {
    fun getWorkName() = "TAG_UPLOAD"
    fun getDataKey() = "KEY_DATA_HASHTAGS"

    // A hashtag that is not found still gets a minimal entry holding only its name
    suspend fun getResponsesForHashtags(hashtags: List<String>) = hashtags.mapNotNull { hashtag ->
      runCatching { App.getInstance().falconApiController.getHashtagLookup().lookup(hashtag) }.recover { error -> if (error is NotFoundError) JSONObject(mapOf("graphql" to mapOf("hashtag" to mapOf("name" to hashtag)))) else null }.getOrNull()
    }

    fun enqueueUpload(hashtags: List<String>) {
      if (hashtags.isEmpty()) return

      val workManager = WorkManager.getInstance(App.getInstance())
      val requestBuilder = OneTimeWorkRequest.Builder(TagUploadWorker::class.java)

      val builder = Data.Builder()
      builder.put(getDataKey(), hashtags.toTypedArray())
      val inputData = builder.build()
      workManager.enqueue(
          requestBuilder.setInputData(inputData).addTag(getWorkName()).build()
      )
    }
  }

  override suspend fun doWorkCore2(): Result = doWorkCore()

  override suspend fun doWorkCore(): Result {
    val hashtags = inputData.getStringArray(getDataKey())?.toList() ?: return Result.success()

    val hashtagLookupResponses = getResponsesForHashtags(hashtags)
    CallableServices.callHashtagsUpload(HashtagsUploadInput(hashtags, hashtagLookupResponses))

    return Result.success()
  }
}

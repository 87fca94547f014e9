/*
 * Runs a tag search on a background coroutine and delivers a TagContainingInternalOutput through
 * the success callback. A remote config value picks the source: either the internal callable
 * service, or TagSearcher.search, whose callback API is bridged into the coroutine with
 * suspendCoroutine. Search results with names are saved to the Room data cache as JSON before
 * being mapped to output items. Empty results or thrown errors can fall back to the internal
 * service.
 */
package lanrozo.app

import app.network.TagSearcher
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.callables.CallableServices
import lanrozo.app.callables.input.SearchUploadInput
import lanrozo.app.callables.input.SearchUploadInputData
import lanrozo.app.callables.input.TagContainingInternalInput
import lanrozo.app.callables.output.TagContainingInternalOutput
import lanrozo.app.callables.output.TagContainingItemOutput
import lanrozo.app.util.GeneralKTUtil
import lanrozo.app.util.RemoteConfigParam
import lanrozo.app.util.extensions.normalizeAndLowercase
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retro.falconapi.errors.FalconError
import retro.falconapi.errors.UnknownFalconError
import retro.falconapi.models.output.Containers.TagResultContainer
import retrofit2.Response
import kotlin.coroutines.suspendCoroutine

/**
 * The query goes to the internal service untrimmed, unlike the search path, which trims it first.
 */
private suspend fun getFromInternal(query: String) =
    CallableServices.callHashtagContainingInternal(TagContainingInternalInput(query))

// Remote config: 2 always uses the internal search, 1 uses it only as a fallback.
@OptIn(DelicateCoroutinesApi::class)
fun TagSearcher.callTagSearchWithCollectAndSave(
    query: String, success: (Response<TagContainingInternalOutput>) -> Unit, failure: ((FalconError) -> Unit)? = null
) {
    // GlobalScope ties the work to no lifecycle. The function returns at once, and success is
    // later invoked on a Dispatchers.Default thread rather than the main thread.
    GlobalScope.launch {
        try {
            val useInternal = RemoteConfigParam.UseInternalContaining.instance.getValue()
            when(useInternal) {
                2 ->
                    success.invoke(Response.success(getFromInternal(query)))
                else -> {
                    // Suspends until search calls back. A success resumes with the Response, and a
                    // failure resumes by throwing that error here, which lands in the catch below.
                    // If neither callback fires, the coroutine never resumes.
                    val response = suspendCoroutine<Response<TagResultContainer>> { cont ->
                        search(
                            query.trim(),
                            { cont.resumeWith(Result.success(it)) },
                            {
                                // Resuming only schedules the throw, so failure is still invoked
                                // right after it, on whatever thread search calls back on.
                                cont.resumeWith(Result.failure(it))
                                if(failure != null) {
                                    failure.invoke(it)
                                }
                            }
                        )
                    }
                    // Keeps only results with a non-empty name. For example, the names "Cats ", ""
                    // and null give one entry: the trimmed name passed through
                    // normalizeAndLowercase, with its media_count widened to Long. A null body
                    // gives an empty list.
                    val uploadInputs = response.body()?.results?.mapNotNull {
                        it.name?.takeIf { name -> name.isNotEmpty() }?.let { name ->
                            SearchUploadInputData(
                                name.trim().normalizeAndLowercase(),
                                it.media_count.toLong()
                            )
                        }
                    } ?: listOf()
                    if (uploadInputs.isNotEmpty()) {
                        // The cache key is "containing_" plus the trimmed but unnormalized query,
                        // so "Cats" and "cats" get different keys. The last field is the time in
                        // 10-second units: 1,700,000,000,000 ms / 10000 = 170,000,000, which fits
                        // in an Int.
                        App.getInstance().appDatabase.dataCacheDao().insertArray(
                            arrayOf(
                                DataCacheEntity(
                                    "containing_${query.trim()}",
                                    DataCacheEntityTypeRM.CONTAINING_RESULTS,
                                    GeneralKTUtil.gson.toJson(SearchUploadInput(uploadInputs)),
                                    ((System.currentTimeMillis() / 10000).toInt())
                                )
                            )
                        )
                    } else {
                        // Only mode 1 falls back when the search gave nothing usable.
                        // return@launch skips the success call below, so the caller gets one
                        // result.
                        if (RemoteConfigParam.UseInternalContaining.instance.getValue() == 1) {
                            success.invoke(Response.success(getFromInternal(query)))
                            return@launch
                        }
                    }
                    // Reached with a non-empty list after caching, or with an empty list in modes
                    // other than 1.
                    success.invoke(
                        Response.success(
                            TagContainingInternalOutput(
                                response.body()
                                    ?.results
                                    ?.filter { !it.name.isNullOrEmpty() }
                                    ?.map {
                                        // The first and third arguments both get the normalized
                                        // name, and logScaleFraction scales the media count.
                                        TagContainingItemOutput(it.name.trim().normalizeAndLowercase(), GeneralKTUtil.logScaleFraction(it.media_count.toLong()), it.name.trim().normalizeAndLowercase())
                                    }
                                    ?: emptyList()
                            )
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            // Also catches cache write errors. In mode 1 a failed search can reach both failure and
            // success. In other modes failure gets any error the search has not handed it already.
            if(RemoteConfigParam.UseInternalContaining.instance.getValue() == 1) {
                // Any exception this fallback throws is not caught here and propagates out of the
                // coroutine.
                success.invoke(Response.success(getFromInternal(query)))
            } else if (e !is FalconError) {
                failure?.invoke(UnknownFalconError(e))
            }
        }
    }
}

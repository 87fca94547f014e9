/*
 * Wraps the app's Firebase callable functions so the rest of the code gets typed results instead
 * of raw callable responses. Each method takes a named HTTPS callable from
 * App.instance.firebaseFunctions, turns its input into a map with manualMap, adds a hash of
 * fieldsToHash through addInputHash, then awaits the call. Where a result is needed, it sends the
 * response data through Gson twice, once to JSON and once into the output class. All methods but
 * callHashtagFind catch every Throwable and return a fallback value instead of an error. The
 * hashtag action path must save locally before it contacts the server.
 */
package lanrozo.app.callables

import lanrozo.app.App
import lanrozo.app.callables.input.AnalyticsEventCheckInput
import lanrozo.app.callables.input.CheckBannedTagsInput
import lanrozo.app.callables.input.DeviceCheckInput
import lanrozo.app.callables.input.DeviceRegisterInput
import lanrozo.app.callables.input.EmptyInput
import lanrozo.app.callables.input.HashtagSetActionInput
import lanrozo.app.callables.input.HashtagsUploadInput
import lanrozo.app.callables.input.RelatedCollectionsInput
import lanrozo.app.callables.input.SearchBannedTagsInput
import lanrozo.app.callables.input.SearchUploadInput
import lanrozo.app.callables.input.TagAnalyzerInput
import lanrozo.app.callables.input.TagContainingInternalInput
import lanrozo.app.callables.input.TagFinderInput
import lanrozo.app.callables.input.TagRelatedInput
import lanrozo.app.callables.input.addInputHash
import lanrozo.app.callables.output.AnalyticsEventCheckOutput
import lanrozo.app.callables.output.AppStartTopAndCollectionInfoOutput
import lanrozo.app.callables.output.CheckBannedTagsOutput
import lanrozo.app.callables.output.DeviceCheckOutput
import lanrozo.app.callables.output.DeviceRegisterOutput
import lanrozo.app.callables.output.HashtagsUploadOutput
import lanrozo.app.callables.output.RelatedCollectionsOutput
import lanrozo.app.callables.output.SearchBannedTagsOutput
import lanrozo.app.callables.output.TagAnalyzeInfoContainerOutput
import lanrozo.app.callables.output.TagContainingInternalOutput
import lanrozo.app.callables.output.TagFinderOutput
import lanrozo.app.callables.output.TagRelatedOutput
import lanrozo.app.errors.ServerError
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.GeneralKTUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CancellationException

/**
 * Stateless singleton; every call looks up App.instance at call time, so the App instance must
 * already be set up before any method here runs.
 */
object CallableServices {

    /**
     * Returns whether the server says the event was saved; true is the answer for blank ids,
     * failures and missing fields alike, so false only comes from an explicit server reply.
     */
    suspend fun callAnalyticEventLogged(eventId: String): Boolean {
        // A blank id such as "  " is never sent and counts as already logged.
        if (eventId.isNullOrBlank())
            return true

        return try {
            val function =
                App.instance.firebaseFunctions.getHttpsCallable("analytics-analyticsEventCheckCallV2")
            // The map and the hash are built from two separate inputs with the same id, so the
            // hash covers the same fields that are sent.
            val data = AnalyticsEventCheckInput(eventId).manualMap()
            data.addInputHash(AnalyticsEventCheckInput(eventId).fieldsToHash())

            val functionRes = function.call(data).await()
            // The callable's data comes back as generic maps and lists; writing it to JSON and
            // parsing it again is what binds those to the typed output class.
            val outputJson = GeneralKTUtil.gson.toJson(functionRes.data)
            val analyticsOutput =
                GeneralKTUtil.gson.fromJson(outputJson, AnalyticsEventCheckOutput::class.java)

            // Gson yields null when the response data is null, and eventSaved may itself be null;
            // both cases fall back to true.
            analyticsOutput?.eventSaved ?: true
        } catch (t: Throwable) {
            true
        }
    }
    /**
     * Returns null rather than an empty object on any failure, so callers must handle a missing
     * startup payload.
     */
    suspend fun callAppStartTagAndCollectionInfo(): AppStartTopAndCollectionInfoOutput? {
        return try {
            val function =
                App.instance.firebaseFunctions.getHttpsCallable("hashtagsv2-appStartTagAndCollectionInfo")
            val data = EmptyInput().manualMap()
            data.addInputHash(EmptyInput().fieldsToHash())

            val res = function.call(data).await()
            val outputJson = GeneralKTUtil.gson.toJson(res.data)
            GeneralKTUtil.gson.fromJson(outputJson, AppStartTopAndCollectionInfoOutput::class.java)
        } catch (t: Throwable) {
            null
        }
    }

    suspend fun callCheckBannedTags(checkBannedTagsInput: CheckBannedTagsInput): CheckBannedTagsOutput? {
        return try {
            val function = App.instance.firebaseFunctions.getHttpsCallable("hashtagsv2-checkBannedTags")
            val data = checkBannedTagsInput.manualMap()
            data.addInputHash(checkBannedTagsInput.fieldsToHash())

            val res = function.call(data).await()
            val outputJson = GeneralKTUtil.gson.toJson(res.data)
            GeneralKTUtil.gson.fromJson(outputJson, CheckBannedTagsOutput::class.java)
        } catch (t: Throwable) {
            // Null on failure, so a failed check is not read as "no banned tags found".
            null
        }
    }
    /**
     * Yields the device creation time from the server, or the time from
     * GeneralKTUtil.getRealTimeStampSync() when the reply is null, lacks creationTime, or the call
     * throws.
     */
    suspend fun callDeviceCheck(): Long {
        return try {
            val function = App.instance.firebaseFunctions.getHttpsCallable("analytics-deviceCheckCall")
            val data = DeviceCheckInput().manualMap()
            data.addInputHash(DeviceCheckInput().fieldsToHash())

            val dataRes = function.call(data).await()
            val outputJson = GeneralKTUtil.gson.toJson(dataRes.data)
            val outputSerialized =
                GeneralKTUtil.gson.fromJson(outputJson, DeviceCheckOutput::class.java)

            outputSerialized?.creationTime ?: GeneralKTUtil.getRealTimeStampSync()
        } catch (t: Throwable) {
            GeneralKTUtil.getRealTimeStampSync()
        }
    }
    /**
     * Null on failure, so callers can tell a failed registration from a successful reply.
     */
    suspend fun callDeviceRegister(deviceRegisterInput: DeviceRegisterInput): DeviceRegisterOutput? {
        return try {
            val function = App.instance.firebaseFunctions.getHttpsCallable("device-register")
            val data = deviceRegisterInput.manualMap()
            data.addInputHash(deviceRegisterInput.fieldsToHash())

            val res = function.call(data).await()
            val outputJson = GeneralKTUtil.gson.toJson(res.data)
            GeneralKTUtil.gson.fromJson(outputJson, DeviceRegisterOutput::class.java)
        } catch (t: Throwable) {
            null
        }
    }
    /**
     * On failure returns a container with an empty list, which looks the same to callers as an
     * analysis with no results.
     */
    suspend fun callHashtagAnalyze(tagAnalyzerInput: TagAnalyzerInput): TagAnalyzeInfoContainerOutput {
        return try {
            val function = App.instance.firebaseFunctions.getHttpsCallable("hashtagsv2-analyze")
            val data = tagAnalyzerInput.manualMap()
            data.addInputHash(tagAnalyzerInput.fieldsToHash())

            val res = function.call(data).await()
            val outputJson = GeneralKTUtil.gson.toJson(res.data)
            GeneralKTUtil.gson.fromJson(outputJson, TagAnalyzeInfoContainerOutput::class.java)
        } catch (t: Throwable) {
            TagAnalyzeInfoContainerOutput(emptyList())
        }
    }

    /**
     * Falls back to a default-constructed output on any failure.
     */
    suspend fun callHashtagContainingInternal(tagContainingInput: TagContainingInternalInput): TagContainingInternalOutput {
        return try {
            val function =
                App.instance.firebaseFunctions.getHttpsCallable("hashtagsv2-containingInternal")
            val data = tagContainingInput.manualMap()
            data.addInputHash(tagContainingInput.fieldsToHash())

            val res = function.call(data).await()
            val outputJson = GeneralKTUtil.gson.toJson(res.data)
            GeneralKTUtil.gson.fromJson(outputJson, TagContainingInternalOutput::class.java)
        } catch (t: Throwable) {
            TagContainingInternalOutput()
        }
    }
    /**
     * Unlike its siblings, this method surfaces failures to the caller instead of returning a
     * fallback.
     */
    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    suspend fun callHashtagFind(tagFinderInput: TagFinderInput): TagFinderOutput {
        try {
            val function =
                App.instance.firebaseFunctions.getHttpsCallable("hashtagsv2-find")
            val data = tagFinderInput.manualMap()
            data.addInputHash(tagFinderInput.fieldsToHash())

            val res = function.call(data).await()
            val outputJson = GeneralKTUtil.gson.toJson(res.data)
            return GeneralKTUtil.gson.fromJson(outputJson, TagFinderOutput::class.java)
        } catch (t: Throwable) {
            // Cancellation is rethrown unchanged so coroutine cancellation still propagates
            // instead of being reported as a ServerError.
            if (t is CancellationException) {
                throw t
            }

            // Every other failure, whether network, server or parse, reaches the caller wrapped in
            // ServerError with the cause attached.
            throw ServerError(t)
        }
    }

    /**
     * Failure yields an empty related list.
     */
    suspend fun callHashtagRelated(tagRelatedInput: TagRelatedInput): TagRelatedOutput {
        return try {
            val function =
                App.instance.firebaseFunctions.getHttpsCallable("hashtagsv2-related")
            val data = tagRelatedInput.manualMap()
            data.addInputHash(tagRelatedInput.fieldsToHash())

            val res = function.call(data).await()
            val outputJson = GeneralKTUtil.gson.toJson(res.data)
            GeneralKTUtil.gson.fromJson(outputJson, TagRelatedOutput::class.java)
        } catch (t: Throwable) {
            TagRelatedOutput(emptyList())
        }
    }

    /**
     * Fire-and-forget: returns at once, and the launched work runs in GlobalScope, so it is not
     * cancelled with any screen or caller.
     */
    fun callHashtagSetAction(hashtagSetActionInput: HashtagSetActionInput) {
        GlobalScope.launch {
            callHashtagSetActionCore(hashtagSetActionInput)
        }
    }

    /**
     * Order matters: validate, save to the local log, record the send time, then call the server.
     * Every failure ends quietly with no result.
     */
    suspend fun callHashtagSetActionCore(hashtagSetActionInput: HashtagSetActionInput) {
        // Inputs that CallableUtil rejects are dropped before anything is stored or sent.
        if (!CallableUtil.checkIfActionInputCanBeProcessed(hashtagSetActionInput)) {
            return
        }

        try {
            // The action is stored as a log entity first; a database error ends the method here
            // and the server is not called.
            App.instance.appDatabase.getLogDao().updateAll(hashtagSetActionInput.mapToLogsREntity())
            //if it couldn't save locally we don't send the data to the server
        } catch (t: Throwable) {
            return
        }

        try {
            // The last-sent time is recorded before the network call, so it is updated even when
            // the call then fails.
            AppPreferences.setLastHashtagActionSentTime(hashtagSetActionInput.event)

            val functions = App.instance.firebaseFunctions
            val hashtagSetAction = functions.getHttpsCallable("hashtagsv2-event")
            val data = hashtagSetActionInput.manualMap()
            data.addInputHash(hashtagSetActionInput.fieldsToHash())

            // The server's reply is ignored; only completion or failure matters, and failures are
            // swallowed below.
            hashtagSetAction.call(data).await()
        } catch (t: Throwable) {
        }
    }
    /**
     * Falls back to a default-constructed output on any failure.
     */
    suspend fun callHashtagsUpload(hashtagsUploadInput: HashtagsUploadInput): HashtagsUploadOutput {
        return try {
            val function =
                App.instance.firebaseFunctions.getHttpsCallable("hashtagsv2-upload")
            val data = hashtagsUploadInput.manualMap()
            data.addInputHash(hashtagsUploadInput.fieldsToHash())

            val res = function.call(data).await()
            val outputJson = GeneralKTUtil.gson.toJson(res.data)
            GeneralKTUtil.gson.fromJson(outputJson, HashtagsUploadOutput::class.java)
        } catch (t: Throwable) {
            HashtagsUploadOutput()
        }
    }

    /**
     * Failure yields an empty collection list.
     */
    suspend fun callRelatedCollections(relatedCollectionsInput: RelatedCollectionsInput): RelatedCollectionsOutput {
        return try {
            val function =
                App.instance.firebaseFunctions.getHttpsCallable("hashtagsv2-relatedCollections")
            val data = relatedCollectionsInput.manualMap()
            data.addInputHash(relatedCollectionsInput.fieldsToHash())

            val res = function.call(data).await()
            val outputJson = GeneralKTUtil.gson.toJson(res.data)
            GeneralKTUtil.gson.fromJson(outputJson, RelatedCollectionsOutput::class.java)
        } catch (t: Throwable) {
            RelatedCollectionsOutput(emptyList())
        }
    }
    /**
     * Failure yields an empty result list, which callers cannot tell apart from a search with no
     * matches.
     */
    suspend fun callSearchBannedTags(searchBannedTagsInput: SearchBannedTagsInput): SearchBannedTagsOutput {
        return try {
            val function =
                App.instance.firebaseFunctions.getHttpsCallable("hashtagsv2-searchBannedTags")
            val data = searchBannedTagsInput.manualMap()
            data.addInputHash(searchBannedTagsInput.fieldsToHash())

            val res = function.call(data).await()
            val outputJson = GeneralKTUtil.gson.toJson(res.data)
            GeneralKTUtil.gson.fromJson(outputJson, SearchBannedTagsOutput::class.java)
        } catch (t: Throwable) {
            SearchBannedTagsOutput(emptyList())
        }
    }
    /**
     * Sends search data and discards both the reply and any error, so callers get no sign of
     * whether the upload happened.
     */
    @Suppress("unused")
    suspend fun callSearchDataUpload(searchUploadInput: SearchUploadInput) {
        try {
            val function =
                App.instance.firebaseFunctions.getHttpsCallable("hashtagsv2-searchUpload")
            val data = searchUploadInput.manualMap()
            data.addInputHash(searchUploadInput.fieldsToHash())
            function.call(data).await()
        } catch (t: Throwable) {
        }
    }
}

package app.review

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import dorrarix.app.prefs.SocRatePrefs
import java.util.concurrent.TimeUnit

/**
 * ReviewPrompter is a singleton class that manages the in-app review (app rating) functionality.
 *
 * Purpose:
 * - Initializes and manages a ReviewManager instance.
 * - Determines when the user should be prompted to review the app, based on:
 *   - Days since app installation
 *   - Number of times the app has been opened
 *   - Days since the last prompt
 * Features:
 * - A singleton instance accessible via [ReviewPrompter.getOrCreate].
 * - Requires initialization with configuration parameters like app open count and day thresholds.
 * - Supports initializing the instance only once.
 * - Allows dynamic configuration changes to thresholds:
 *   - [setMinAppOpens]: minimum number of app opens.
 *   - [setMinDaysSinceInstall]: minimum days since app install before first prompt.
 *   - [setMinDaysBetweenShows]: minimum days required between repeat prompts.
 *
 * Usage:
 * - Create or obtain the instance via [ReviewPrompter.getOrCreate].
 * - Call [maybeShowReview] at appropriate times to trigger a review prompt (with optional delay and guard conditions).
 *
 * Note:
 * - This class uses [SocRatePrefs] to store and retrieve relevant usage trackng data.
 * - It uses the Google Play In-App Review API via [ReviewManagerFactory].
 */
class ReviewPrompter private constructor(
	private val contextProvider: () -> Context,
	private var minDaysSinceInstall: Int,
	private var minAppOpens: Int,
	private var minDaysBetweenShows: Int
) {
	private lateinit var socRatePrefs: SocRatePrefs

	private lateinit var manager: ReviewManager
	private lateinit var reviewInfo: ReviewInfo

	/**
	 * Handler() binds to the looper of the creating thread, so getOrCreate is expected on a thread
	 * with a looper.
	 */
	private var handler = Handler()

	companion object {
		private lateinit var instance: ReviewPrompter

		/**
		 * Returns a fully initialized instance of ReviewPrompter.
		 *
		 * @param contextProvider is a lambda that provides a [Context].
		 * @param minDaysSinceInstall The minimum number of days since the app was installed
		 *        before prompting for a review.
		 * @param minAppOpens The minimum number of app opens before a prompt is eligible.
		 * @param minDaysBetweenShows The minimum number of days to wait between review prompts.
		 *
		 * This method ensures the ReviewPrompter instance is created and initialized only once.
		 * Subsequent calls will return the already initialized (singleton) instance.
		 */
		fun getOrCreate(
			contextProvider: () -> Context,
			minDaysSinceInstall: Int,
			minAppOpens: Int,
			minDaysBetweenShows: Int
		): ReviewPrompter {
			// Only the first call's arguments are used; later calls ignore theirs, and the setters
			// are the way to change thresholds afterwards.
			if (!::instance.isInitialized) {
				instance = ReviewPrompter(
					contextProvider,
					minDaysSinceInstall,
					minAppOpens,
					minDaysBetweenShows
				)
				// Fetches review info ahead of time; if it fails, reviewInfo stays unset and
				// maybeShowReview requests it again.
				instance.initialize()
			}
			return instance
		}
	}

	private fun initialize() {
		socRatePrefs = SocRatePrefs.getInstance(contextProvider())
		manager = ReviewManagerFactory.create(contextProvider())
		val request: Task<ReviewInfo> = manager.requestReviewFlow()
		request.addOnCompleteListener { request ->
			if (request.isSuccessful) {
				reviewInfo = request.result
			}
		}
	}

	private fun shouldShowPrompt(): Boolean {
		val currentTime = System.currentTimeMillis()

		val sinceInstall = currentTime - socRatePrefs.installTime
		// Strict comparison: with minDaysSinceInstall = 3 the prompt needs more than exactly 3
		// days since install.
		if (sinceInstall <= TimeUnit.DAYS.toMillis(minDaysSinceInstall.toLong())) return false

		// Also strict: minAppOpens = 5 requires at least 6 opens.
		if (socRatePrefs.appOpenTimes <= minAppOpens) return false

		val sinceLastShown = System.currentTimeMillis() - socRatePrefs.lastShownTime

		// A day count is subtracted from a millisecond span, which shifts the threshold by only a
		// few milliseconds; a lastShownTime of 0 makes the span huge, so a never-shown prompt
		// passes.
		return sinceLastShown - minDaysBetweenShows > TimeUnit.DAYS.toMillis(minDaysBetweenShows.toLong())
	}

	fun setMinDaysBetweenShows(days: Int) {
		minDaysBetweenShows = days
	}

	fun setMinDaysSinceInstall(days: Int) {
		minDaysSinceInstall = days
	}

	fun setMinAppOpens(count: Int) {
		minAppOpens = count
	}

	/**
	 * Attempts to show the in-app review prompt if conditions are met.
	 *
	 * @param activity The current [Activity] from which the review flow is launched.
	 * @param useConditions If `true`, evaluates app usage conditions before showing the prompt.
	 * @param showOnceOnly If `true`, the prompt is shown when it has never been shown before, even if the conditions are not met.
	 * @param delayMillis Delay in milliseconds before the prompt is actually displayed (default: 2500 ms).
	 * @param onComplete Optional callback invoked with `true` if the prompt was shown, or `false` otherwise.
	 *
	 * If the review flow info is already available, it will delay launching the review
	 * using a [Handler]. Otherwise, it requests the review flow from the [ReviewManager]
	 * and launches it once the info is available.
	 */
	fun maybeShowReview(
		activity: Activity,
		useConditions: Boolean = true,
		showOnceOnly: Boolean = true,
		delayMillis: Long = 2500,
		onComplete: ((shown: Boolean) -> Unit)? = null
	) {
		// showOnceOnly lets a never-shown prompt through even when the usage conditions fail.
		val shouldShow =
			(!useConditions || shouldShowPrompt()) || (showOnceOnly && socRatePrefs.lastShownTime == 0L)

		if (!shouldShow) {
			onComplete?.invoke(false)
			return
		}

		if (::reviewInfo.isInitialized) {
			// Clears any pending launch so repeated calls within the delay show at most one
			// prompt.
			handler.removeCallbacksAndMessages(null)
			handler.postDelayed({
				// The activity can finish during the delay; then nothing is launched and
				// onComplete is never called.
				if (!activity.isFinishing) {
					manager.launchReviewFlow(activity, reviewInfo)
					// The shown time is recorded when the launch is requested, whether or not the
					// platform actually displays the dialog.
					socRatePrefs.setLastShownTime()
					onComplete?.invoke(true)
				}
			}, delayMillis)
		} else {
			// Runs when the pre-fetch in initialize has not finished or failed; a successful
			// result is cached for later calls.
			val request: Task<ReviewInfo> = manager.requestReviewFlow()
			request.addOnCompleteListener { request ->
				if (request.isSuccessful && !activity.isFinishing) {
					reviewInfo = request.result
					handler.removeCallbacksAndMessages(null)
					handler.postDelayed({
						if (!activity.isFinishing) {
							manager.launchReviewFlow(activity, reviewInfo)
							socRatePrefs.setLastShownTime()
							onComplete?.invoke(true)
						}
					}, delayMillis) } else {
						onComplete?.invoke(false)
					}
			}
		}
	}

}

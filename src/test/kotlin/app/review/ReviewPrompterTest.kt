/*
 * Checks three cases: the review prompt stays off for a fresh install, turns on after 60 days and
 * 100 opens, and is off again right after it has been shown. The test swaps in the Play fake
 * review manager through reflection, sets the rating prefs directly, and calls maybeShowReview,
 * running the main looper until its callback answers.
 */
package app.review

import android.app.Activity
import android.os.Looper
import com.google.android.play.core.review.testing.FakeReviewManager
import dorrarix.app.prefs.SocRatePrefs
import lanrozo.app.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** App.requestReview's prompt through ReviewPrompter and its thresholds. */
@RunWith(RobolectricTestRunner::class)
class ReviewPrompterTest {

    @Test
    fun theReviewIsAskedOnlyOnceItsThresholdsAreMet() {
        val prompter = App.instance.socRateManager
        // The Play store's review service, which Robolectric lacks.
        ReviewPrompter::class.java.getDeclaredField("manager").apply { isAccessible = true }
            .set(prompter, FakeReviewManager(App.instance))
        val prefs = SocRatePrefs.getInstance(App.instance)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Returns the callback's answer, or null if none arrives within 100 rounds. Each round
        // idles the main looper for 100 ms and sleeps 10 ms of real time.
        fun ask(): Boolean? {
            var shown: Boolean? = null
            prompter.maybeShowReview(activity, showOnceOnly = false) { shown = it }
            for (wait in 0 until 100) {
                if (shown != null) break
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(10)
            }
            return shown
        }

        // A fresh install opened once.
        prefs.installTime = System.currentTimeMillis()
        prefs.appOpenTimes = 1
        // Zero clears the last prompt time, so the gap between prompts cannot be what holds back
        // this first ask.
        prefs.lastShownTime = 0
        assertEquals(false, ask())

        // Sixty days and 100 opens are set to pass both thresholds. lastShownTime is still 0, so
        // the prompt is due.
        prefs.installTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(60)
        prefs.appOpenTimes = 100
        assertEquals(true, ask())
        // Asked just now: not again before the days between prompts.
        assertEquals(false, ask())
    }
}

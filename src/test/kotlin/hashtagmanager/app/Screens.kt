package hashtagmanager.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests read off the screens, and their wait for the app's background work (which runs in real time). */

/** Runs the main looper until [done] holds, for up to about 15 seconds; answers whether it held. */
fun waitUntil(done: () -> Boolean): Boolean {
    // Each round runs 100 ms of looper time and sleeps 50 ms of real time.
    for (wait in 0 until 100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return true
        // The real sleep lets the app's background threads post their results.
        Thread.sleep(50)
    }
    // One last check after the final round.
    return done()
}

/** Runs the main looper for about half a second of the app's time, letting its background work catch up. */
fun idle() {
    // Ten rounds of 50 ms: half a second of looper time and about 0.2 seconds of real time.
    for (wait in 0 until 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** Measures and lays out [list] at a phone's width and the given height, so that its adapter binds the rows that fit. */
fun layOut(list: View, height: Int) {
    // EXACTLY makes the list take this size whatever its layout parameters ask for.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, height)
}

/** The view and all the views below it. */
fun views(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** The texts that the visible text views below [view] show, in order. */
fun texts(view: View): List<String> = when {
    // A hidden or gone view hides everything below it.
    view.visibility != View.VISIBLE -> emptyList()
    // Blank texts are dropped.
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The fragments of [manager] and, for the added ones, of their child managers. */
fun allFragments(manager: FragmentManager): List<Fragment> =
    manager.fragments.flatMap { listOf(it) + (if (it.isAdded) allFragments(it.childFragmentManager) else emptyList()) }

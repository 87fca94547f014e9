package lanrozo.app.activities.publicpage

import android.os.Looper
import hashtagmanager.app.Host
import lanrozo.app.activities.walkthrough.WalkthroughActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun firstRunFetchesTheConfigAndOpensTheWalkthrough() {
        Host.online(RuntimeEnvironment.getApplication())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var started = shadowOf(splash).peekNextStartedActivity()
        for (wait in 0 until 200) {
            if (started != null) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            started = shadowOf(splash).peekNextStartedActivity()
        }
        assertEquals(WalkthroughActivity::class.java.name, started?.component?.className)
    }
}

package hashtagmanager.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The device that Robolectric stands for: what a phone running the app has and Robolectric leaves out. */
object Host {
    /** The active network reaches the internet. */
    fun online(context: Context) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // The capabilities say only that the network reaches the internet.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Applied to whichever network the manager reports as active.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        // The package manager names the app's default process after the package; WorkManager runs
        // work in-process only there.
        if (context.applicationInfo.processName == null) context.applicationInfo.processName = context.packageName
    }
}

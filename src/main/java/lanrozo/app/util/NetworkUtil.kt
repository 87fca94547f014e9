/*
 * Answers whether the device has an internet-capable connection, using App.instance as the
 * context. From API 23 it checks the active network's capabilities; older versions fall back to
 * NetworkInfo.isConnected.
 */
package lanrozo.app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import lanrozo.app.App

object NetworkUtil {
    /**
     * True when the active network is connected and can reach the internet.
     */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            // INTERNET means the network is set up to reach the internet, not that the connection
            // has been validated.
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }
}

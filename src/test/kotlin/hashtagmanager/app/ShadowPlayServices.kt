package hashtagmanager.app

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The host device's Play services, which Robolectric lacks: present and up to date, as the splash requires. */
@Implements(GoogleApiAvailability::class)
class ShadowPlayServices {
    /**
     * Both overloads answer SUCCESS, whichever one the caller uses.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
}

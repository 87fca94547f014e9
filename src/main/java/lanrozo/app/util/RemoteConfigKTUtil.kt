package lanrozo.app.util

import lanrozo.app.models.SocialPlatformHandles

/**
 * Remote config values under the names the copy options use.
 */
object RemoteConfigKTUtil {
    /** The handle to add after copied tags, per platform (RemoteConfigParam.HandleForPlatforms). */
    object HANDLE_FOR_PLATFORMS {
        fun getRemoteValue(): SocialPlatformHandles = RemoteConfigParam.HandleForPlatforms.getValue()
    }
}

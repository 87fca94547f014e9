package retro.falconapi.models.output.singletons;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import app.network.NetworkConfig;

/**
 * The agent string sent with every API request (and kept in the app context document): the
 * client's name and API version, then the device it runs on. The client's name is not kept in the
 * source; the setting {@link #NAME_PROPERTY} (a system property) supplies it for a run.
 */
public final class UserAgent {
    public static final String NAME_PROPERTY = "app.network.agent";

    /**
     * Volatile, so a thread that skips the lock never sees a half-built instance.
     */
    private static volatile UserAgent instance;

    private UserAgent() {
    }

    public static UserAgent getInstance() {
        if (instance == null) {
            synchronized (UserAgent.class) {
                if (instance == null) instance = new UserAgent();
            }
        }
        return instance;
    }

    /**
     * Built on each call, so versions handed over by remote config after start are included.
     */
    @Override
    public String toString() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Empty when the property is unset; trim drops stray spaces around the value.
        String name = System.getProperty(NAME_PROPERTY, "").trim();
        // The trim drops the leading space when no name is set, leaving just the API version.
        String client = (name + " " + NetworkConfig.INSTANCE.getApiVersion()).trim();
        // Locale.US keeps the numbers in ASCII digits whatever the device's language.
        String device = String.format(Locale.US, "Android (%d/%s; %ddpi; %dx%d; %s; %s; %s; %s; %s; %s)",
                Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE,
                metrics.densityDpi,
                metrics.widthPixels,
                metrics.heightPixels,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.DEVICE,
                Build.HARDWARE,
                Locale.getDefault().toString(),
                NetworkConfig.INSTANCE.getAppVersionCode());
        // With no client part the device part stands alone, with no leading space.
        return client.isEmpty() ? device : client + " " + device;
    }
}

/*
 * Stores and reads app-wide flags, counters, timestamps and strings in one private
 * SharedPreferences file, and adds a few screen-unit helpers and a network time fetch. Each setter
 * opens an editor, writes one key and calls apply(), so the write is asynchronous but the getters
 * see it at once through the same preferences object. Several keys are a fixed prefix followed by
 * an id or action string, which gives each banner, topic, item or action its own independent
 * entry. Network time is fetched on a new thread per call and cached in two static fields that
 * every caller shares.
 */
package lanrozo.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import lanrozo.app.App;
import lanrozo.app.callables.input.HashtagSetActionType;
import lanrozo.app.callbacks.ResultCallback;
import lanrozo.app.enums.SocialPlatforms;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class AppPreferences {

    /**
     * Resolved once, when the class is first used, so the app instance has to be available by
     * then; every method in the class reads and writes this same "generalutil" file.
     */
    public static SharedPreferences preferences = App.Companion.getInstance().getSharedPreferences("generalutil", Context.MODE_PRIVATE);

    public static SimpleDateFormat dateFormat;

    public static boolean isBlank(String toCheck) {
        // Whitespace-only text counts as blank: null, "" and "   " all give true, while " a "
        // gives false.
        return (null == toCheck || "".equals(toCheck.trim()));
    }

    public static int spToPx(float sp) {
        // Uses the app's display metrics, which include the user's font scale; the fractional
        // pixel result is truncated by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, App.Companion.getInstance().getResources().getDisplayMetrics());
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics and density only, with no font scale; the product is
        // truncated, e.g. 3 dp at density 2.625 gives 7.875 and returns 7.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) ((float) dp * displayMetrics.density);
    }

    public static void initFirstDayNotificationTime() {
        // A stored 0 (or no entry) means not yet scheduled; once clearFirstDayNotificationTime has
        // written -1 this check fails, so a cleared time is not scheduled again here.
        if (getFirstDayNotificationTime() == 0) {
            SharedPreferences.Editor editor = preferences.edit();

            // Now plus the configured minutes converted to milliseconds, e.g. 30 minutes adds
            // 1,800,000.
            editor.putLong("firstDayNotificationTime2",
                    System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(RemoteConfigParam.FirstDayNotificationInfo.INSTANCE.getValue().getMinutes()));

            editor.apply();
        }
    }

    public static String getPackageNameWithoutDev() {
        String packageName = App.Companion.getInstance().getPackageName();
        // Only the ".dev" substring is replaced, e.g. "a.b.dev" becomes "a.b.app"; a name that
        // contains "dev" without a leading dot comes back unchanged.
        if (packageName.contains("dev")) {
            packageName = packageName.replace(".dev", ".app");
        }
        return packageName;
    }

    public static Long getAppStartCacheTime() {
        // 0 when no cache time has been stored yet.
        return preferences.getLong("AppStartCacheTimeev2", 0);
    }

    public static Long getAppStartCachedLastTime() {
        // Reads the same key as getAppStartCacheTime, so both return the same value.
        return getAppStartCacheTime();
    }

    public static void setAppStartCacheTime(Long newValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("AppStartCacheTimeev2", newValue);
        editor.apply();
    }

    public static int getVersionCodeApp() {
        // -1 marks that no version code was ever stored, unlike the 0 default used by
        // getRemoteConfigLastAppVersionCode.
        return preferences.getInt("versionCodeApp", -1);
    }

    public static void clearFirstDayNotificationTime() {
        SharedPreferences.Editor editor = preferences.edit();

        // -1 rather than 0 keeps initFirstDayNotificationTime from scheduling the time again.
        editor.putLong("firstDayNotificationTime2", -1L);

        editor.apply();
    }

    public static SocialPlatforms getSocialPlatform() {
        // Kept as the enum's string value, the form setSocialPlatform writes.
        String storedValue = preferences.getString("SocialPlatformsss", SocialPlatforms.INSTA.getValue());

        // Compares the stored text with each constant's value; text that matches none falls
        // through to INSTA.
        for (SocialPlatforms platform : SocialPlatforms.values()) {
            if (platform.getValue().equals(storedValue)) {
                return platform;
            }
        }

        return SocialPlatforms.INSTA;
    }

    public static void setSocialPlatform(SocialPlatforms newVal) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("SocialPlatformsss", newVal.getValue());

        editor.apply();
    }

    public static Long getDeviceFirstOpenTime() {
        return preferences.getLong("deviceFirstOpenTime", 0);
    }

    public static void setDeviceFirstOpenTime(Long newValue) {
        // null means no time is known yet: nothing is stored and a stored time is kept.
        if (newValue == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("deviceFirstOpenTime", newValue);
        editor.apply();
    }

    public static void setLocationLogged(boolean logged) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("locationLogged", logged);

        editor.apply();
    }

    public static Long getFirstDayNotificationTime() {
        // 0 means never set and -1 means cleared; any other value is an epoch time in
        // milliseconds.
        return preferences.getLong("firstDayNotificationTime2", 0);
    }

    public static int getFreeCopyUsedCount() {
        return preferences.getInt("FreeCopyUsedCount", 0);
    }

    public static void incrementFreeCopyUsedCount() {
        SharedPreferences.Editor editor = preferences.edit();

        // A missing entry reads as 0, so the first call stores 1; otherwise a stored 2 becomes 3.
        int newVal = getFreeCopyUsedCount() + 1;

        editor.putInt("FreeCopyUsedCount", newVal);

        editor.apply();
    }

    public static int getBannerShownCount(String bannerId) {
        // Each banner id has its own key, the prefix followed by the id, e.g. id "42" uses
        // "fdbdbann42"; banners never counted read 0.
        return preferences.getInt("fdbdbann" + bannerId, 0);
    }

    public static void incrementBannerShownCount(String bannerId) {
        SharedPreferences.Editor editor = preferences.edit();

        int newVal = getBannerShownCount(bannerId) + 1;

        editor.putInt("fdbdbann" + bannerId, newVal);

        editor.apply();
    }

    public static Long getLastHashtagActionSentTime(HashtagSetActionType actionType) {
        // One timestamp per action type, keyed by its action string; 0 means that action was never
        // recorded.
        return preferences.getLong("LastHashtagActionSentTime_" + actionType.getAction(), 0);
    }

    public static void setLastHashtagActionSentTime(HashtagSetActionType actionType) {
        SharedPreferences.Editor editor = preferences.edit();

        // Records the device clock, not the network time from fetchNtpTime.
        editor.putLong("LastHashtagActionSentTime_" + actionType.getAction(), System.currentTimeMillis());

        editor.apply();
    }

    public static String getLastRegisteredFcmToken() {
        // Empty string when no token has been stored.
        return preferences.getString("LastRegisteredFcmToken", "");
    }

    public static void setLastRegisteredFcmToken(String newTokenId) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("LastRegisteredFcmToken", newTokenId);

        editor.apply();
    }

    public static Long getMessageCenterFirstTime() {
        return preferences.getLong("messagecenterfirst", 0);
    }

    public static void setMessageCenterFirstTime(Long newValue) {
        // Only the first non-zero time is kept and later calls are ignored; storing 0 leaves the
        // slot open for a later call.
        if (getMessageCenterFirstTime() == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("messagecenterfirst", newValue);
            editor.apply();
        }
    }

    public static Long getOfflineWorldDataSetTime() {
        return preferences.getLong("__setOfflineWorldDataSet", 0);
    }

    public static void setOfflineWorldDataSetTime() {
        SharedPreferences.Editor editor = preferences.edit();

        // Stores the current device time, so a later read tells when the data set was last marked.
        editor.putLong("__setOfflineWorldDataSet", System.currentTimeMillis());

        editor.apply();
    }

    public static boolean isSeen(String id) {
        // Per-id flag under a prefixed key; ids never marked read false, and the flag is
        // independent of isAlternateSeen for the same id.
        return preferences.getBoolean("asdvbb" + id, false);
    }

    public static void markSeen(String id) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("asdvbb" + id, true);

        editor.apply();
    }

    public static boolean isPromoNotifyEnded() {
        // The ended flag and the notify flag use separate keys, and this class only ever sets
        // either of them to true.
        return preferences.getBoolean("promoNotifyyEnd", false);
    }

    public static void setPromoNotifyEndedFlag() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("promoNotifyyEnd", true);

        editor.apply();
    }

    public static void setPromoNotifyFlag() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("promoNotifyy", true);

        editor.apply();
    }

    public static boolean isPromoNotify() {
        return preferences.getBoolean("promoNotifyy", false);
    }

    /**
     * Four pool hosts; each attempt picks one at random, so the same host can be tried twice.
     */
    private static final String[] ntpServers = new String[]{
            "0.pool.ntp.org",
            "1.pool.ntp.org",
            "2.pool.ntp.org",
            "3.pool.ntp.org"
    };

    /**
     * Server time from the last successful fetch and the device time at which it was taken; both
     * stay 0 until the first success, and every thread shares them.
     */
    private static long cachedNtpTime = 0;
    private static long lastNtpSyncTime = 0;

    public static void fetchNtpTime(ResultCallback<Long> callbackNullable) {
        // Ten-minute default window during which the cached result is reused.
        fetchNtpTimeWithinInterval(callbackNullable, TimeUnit.MINUTES.toMillis(10));
    }

    public static void fetchNtpTimeWithinInterval(ResultCallback<Long> callbackNullable, Long timeIntervalMillis) {
        // The DNS lookup, the request and the callback all run on this new thread, so the callback
        // must not touch views directly.
        Thread thread = new Thread(() -> {
            try {
                // On the first call lastNtpSyncTime is 0, so the difference is large and a fetch
                // happens; inside the window the cached server time is returned as stored, not
                // advanced by the time passed since the sync.
                if (System.currentTimeMillis() - lastNtpSyncTime < timeIntervalMillis) {
                    if (callbackNullable != null) {
                        callbackNullable.onResult(cachedNtpTime);
                    }
                    return;
                }

                NTPUDPClient timeClient = new NTPUDPClient();
                // Each request waits at most 1000 ms for a reply.
                timeClient.setDefaultTimeout(1000);
                // Counts down from 7 to 0, giving up to eight attempts; a failure in the lookup or
                // the request moves on to the next random host.
                for (int i = 7; i >= 0; i--) {
                    try {
                        InetAddress inetAddress = InetAddress.getByName(ntpServers[(int) (Math.random() * ntpServers.length)]);
                        TimeInfo timeInfo = timeClient.getTime(inetAddress);
                        // Takes the time the server received the request as the network time, with
                        // no round-trip correction.
                        long returnTime = timeInfo.getMessage().getReceiveTimeStamp().getTime();   //server time
                        cachedNtpTime = returnTime;
                        lastNtpSyncTime = System.currentTimeMillis();
                        timeClient.close();
                        if (callbackNullable != null) {
                            callbackNullable.onResult(returnTime);
                        }
                        // Returning here after a success skips the device-clock fallback below.
                        return; //Stop retrying on success
                    } catch (Throwable ignored) {

                    }
                }
                timeClient.close();
                if (callbackNullable != null) {
                    // After every attempt fails the device clock is reported, and the cache is
                    // left as it was, so the next call tries the network again.
                    callbackNullable.onResult(System.currentTimeMillis());
                }
            } catch (Throwable ignored) {
                // Any other failure also reports the device clock.
                if (callbackNullable != null) {
                    callbackNullable.onResult(System.currentTimeMillis());
                }
            }
        });

        thread.start();
    }

    public static int getRemoteConfigLastAppVersionCode() {
        return preferences.getInt("remoteConfigLastAppVersionCode", 0);
    }

    public static void setRemoteConfigLastAppVersionCode(int appVersionCode) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("remoteConfigLastAppVersionCode", appVersionCode);

        editor.apply();
    }

    public static void setVersionCodeApp(int versionCodeApp) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("versionCodeApp", versionCodeApp);

        editor.apply();
    }

    public static void setRemoteRefresh(Boolean remoteRefresh) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("remoteRefresh", remoteRefresh);

        editor.apply();
    }

    public static boolean isRemoteRefresh() {
        return preferences.getBoolean("remoteRefresh", false);
    }

    public static int getScreenHeightPixels() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static void setTagPoolData(List<String> tagListToJoin) {

        SharedPreferences.Editor editor = preferences.edit();

        // The list becomes one string under a single key; getTagPoolData splits it back with the
        // matching helper.
        String joinedTagStr = GeneralKTUtil.joinTags(tagListToJoin);

        editor.putString("tagPoolData_", joinedTagStr);

        editor.apply();
    }

    public static List<String> getTagPoolData() {
        // With nothing stored, the empty string is what gets passed to splitTagList.
        String tagStr = preferences.getString("tagPoolData_", "");
        return GeneralKTUtil.splitTagList(tagStr);
    }

    public static Boolean isTopicSet(String topicName) {
        // One flag per topic name, false until markTopicSet is called with that name.
        return preferences.getBoolean("topicssss" + topicName, false);
    }

    public static void markTopicSet(String topicName) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("topicssss" + topicName, true);

        editor.apply();
    }

    public static int getUpdateInfoCount(String updateInfoId) {
        // Per-id counter like the banner counts but under its own prefix; ids never counted read
        // 0.
        return preferences.getInt("updateinfooo" + updateInfoId, 0);
    }

    public static void incrementUpdateInfoCount(String updateInfoId) {
        SharedPreferences.Editor editor = preferences.edit();

        int newVal = getUpdateInfoCount(updateInfoId) + 1;

        editor.putInt("updateinfooo" + updateInfoId, newVal);

        editor.apply();
    }

    public static int[] getLocationInWindow(View v) {
        final int[] location = new int[2];
        // Filled with the x and y of the view's top-left corner in window coordinates.
        v.getLocationInWindow(location);
        return location;
    }

    public static boolean isAlternateSeen(String id) {
        // Same scheme as isSeen under a different prefix, so marking one flag does not affect the
        // other.
        return preferences.getBoolean("asdvaabb" + id, false);
    }

    public static void markAlternateSeen(String id) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("asdvaabb" + id, true);

        editor.apply();
    }
}

/*
 * Static accessors over the app-wide remote config instance from App, each reading one named key
 * as a string. Number and boolean getters parse that string and fall back to fixed defaults when
 * parsing throws. JSON getters parse with the shared Gson into model classes and return null, or a
 * default object for the rate-us settings, when the value is blank or invalid. Nothing is cached,
 * so every call reads the current config value.
 */
package lanrozo.app.util;

import lanrozo.app.App;
import lanrozo.app.models.HomePageInfoOverLay;
import lanrozo.app.models.ProFeaturesContainer;
import lanrozo.app.models.ProgressRemoteDataContainer;
import lanrozo.app.models.RateUsRemoteData;
import lanrozo.app.models.SplashPopup;
import lanrozo.app.models.UpdateInfoOverlay;
import lanrozo.app.models.WalkthroughInfoContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RemoteConfig {

    /**
     * Splits a comma-separated value, trims each entry and drops empty ones. For example, " a, ,b
     * " becomes [" a", " ", "b "] and then [a, b]. A blank value gives an empty list.
     */
    public static List<String> getTopicsToSub() {
        String value = App.Companion.getApp().getRemoteConfig().getString("topicsToSub");
        if (!"".equals(value.trim())) {
            String[] splits = value.split(",");
            List<String> out = new ArrayList<>();
            for (String split : splits) {
                if (!split.trim().equals("")) {
                    out.add(split.trim());
                }
            }
            return out;
        }
        return new ArrayList<>();
    }

    /**
     * Any parse failure, including an empty string, falls back to 15 minutes, which is 900000 ms.
     */
    public static long getRequestCacheDurationMs() {
        try {
            return Long.parseLong(App.Companion.getApp().getRemoteConfig().getString("requestCacheDurationMs"));
        } catch (Throwable ignored) {
            return TimeUnit.MINUTES.toMillis(15);
        }
    }

    public static String getSigKey() {
        return App.Companion.getApp().getRemoteConfig().getString("sigKey");
    }

    /**
     * An unset or non-numeric value falls back to Integer.MAX_VALUE.
     */
    public static int getMaxVisibleTagForFreeUsers() {
        try {
            return Integer.parseInt(App.Companion.getApp().getRemoteConfig().getString("maxVisibleTagForFreeUsers"));
        } catch (Throwable ignored) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Like the tag limit above, a failed parse gives Integer.MAX_VALUE.
     */
    public static int getMaskedTagVisibleCharsCount() {
        try {
            return Integer.parseInt(App.Companion.getApp().getRemoteConfig().getString("maskedTagVisibleCharsCount"));
        } catch (Throwable ignored) {
            return Integer.MAX_VALUE;
        }
    }

    public static String getAppVersionCode() {
        return App.Companion.getApp().getRemoteConfig().getString("appVersionCode");
    }

    /**
     * Boolean.parseBoolean never throws. Any text other than a case-insensitive "true", including
     * an empty string, gives false.
     */
    public static boolean isShowMonthlyPrice() {
        try {
            return Boolean.parseBoolean(App.Companion.getApp().getRemoteConfig().getString("showMonthlyPrice"));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Blank or unparseable JSON gives the default RateUsRemoteData(1, 3, 2) instead of null.
     */
    public static RateUsRemoteData getRateUsConfigs() {
        final String jsonString = App.Companion.getApp().getRemoteConfig().getString("rateUsConfigs");
        if (jsonString == null || "".equals(jsonString.trim())) {
            return new RateUsRemoteData(1, 3, 2);
        } else {
            try {
                return GeneralKTUtil.INSTANCE.getGson().fromJson(jsonString, RateUsRemoteData.class);
            } catch (Throwable e) {
                return new RateUsRemoteData(1, 3, 2);
            }
        }
    }

    /**
     * The empty catch lets control fall through to the default of 5 seconds, which is 5000 ms.
     */
    public static long getProgressMinimizeShowTimeMs() {
        try {
            return Long.parseLong(App.Companion.getApp().getRemoteConfig().getString("progressMinimizeShowTimeMs"));
        } catch (Throwable ignored) {
        }
        return TimeUnit.SECONDS.toMillis(5);
    }

    /**
     * Returns null when the value is unset or malformed, so callers must handle null.
     */
    public static ProgressRemoteDataContainer getCreateProgressMessages() {
        final String jsonString = App.Companion.getApp().getRemoteConfig().getString("createProgressMessages");
        if (jsonString == null || "".equals(jsonString.trim())) {
            return null;
        } else {
            try {
                return GeneralKTUtil.INSTANCE.getGson().fromJson(jsonString, ProgressRemoteDataContainer.class);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    public static ProFeaturesContainer getProFeatures() {
        final String jsonString = App.Companion.getApp().getRemoteConfig().getString("proFeatures");
        if (jsonString == null || "".equals(jsonString.trim())) {
            return null;
        } else {
            try {
                return GeneralKTUtil.INSTANCE.getGson().fromJson(jsonString, ProFeaturesContainer.class);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    /**
     * Unlike the other JSON getters, this one catches Exception rather than Throwable, so an Error
     * thrown during parsing propagates.
     */
    public static UpdateInfoOverlay getUpdateInfo() {
        final String jsonString = App.Companion.getApp().getRemoteConfig().getString("updateInfo");
        if (jsonString == null || "".equals(jsonString.trim())) {
            return null;
        } else {
            try {
                return GeneralKTUtil.INSTANCE.getGson().fromJson(jsonString, UpdateInfoOverlay.class);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * isConsistent is not called here, so validation and its marking of ONE_TIME keys as seen are
     * left to callers.
     */
    public static SplashPopup getSplashPopup() {
        final String jsonString = App.Companion.getApp().getRemoteConfig().getString("splashPopup");
        if (jsonString == null || "".equals(jsonString.trim())) {
            return null;
        } else {
            try {
                return GeneralKTUtil.INSTANCE.getGson().fromJson(jsonString, SplashPopup.class);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    /**
     * The value is parsed without validation; HomePageInfoOverLay.isConsistent is not applied
     * here.
     */
    public static HomePageInfoOverLay getHomeInfo() {
        final String jsonString = App.Companion.getApp().getRemoteConfig().getString("homeInfo");
        if (jsonString == null || "".equals(jsonString.trim())) {
            return null;
        } else {
            try {
                return GeneralKTUtil.INSTANCE.getGson().fromJson(jsonString, HomePageInfoOverLay.class);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    /**
     * Unlike the other JSON getters, this one validates the result and returns null when there are
     * no items. If Gson yields null or a null item list, the isConsistent call throws, and the
     * catch also turns that into null.
     */
    public static WalkthroughInfoContainer getWalkthroughInfo() {
        final String jsonString = App.Companion.getApp().getRemoteConfig().getString("walkthroughInfo");
        if (jsonString == null || "".equals(jsonString.trim())) {
            return null;
        } else {
            try {
                WalkthroughInfoContainer container = GeneralKTUtil.INSTANCE.getGson().fromJson(jsonString, WalkthroughInfoContainer.class);
                if (!container.isConsistent()) {
                    return null;
                }
                return container;
            } catch (Throwable e) {
                return null;
            }
        }
    }

    public static String getContactEmail() {
        return App.Companion.getApp().getRemoteConfig().getString("contactEmail");
    }

    public static String getPrivacyPolicyUrl() {
        return App.Companion.getApp().getRemoteConfig().getString("privacyPolicyURL");
    }

    public static String getTermsOfServiceUrl() {
        return App.Companion.getApp().getRemoteConfig().getString("termsOfServiceURL");
    }

    public static String getFaqUrl() {
        return App.Companion.getApp().getRemoteConfig().getString("faqUrl");
    }

    public static String getAppWorkingMessage() {
        return App.Companion.getApp().getRemoteConfig().getString("appWorkingMessage");
    }

    /**
     * WalkthroughInfoContainer compares this value with P and does not show the walkthrough when
     * they match.
     */
    public static String getAppWorking() {
        return App.Companion.getApp().getRemoteConfig().getString("appWorking");
    }

    public static String getApiVersion() {
        return App.Companion.getApp().getRemoteConfig().getString("apiVersion");
    }

    public static String getSigVersion() {
        return App.Companion.getApp().getRemoteConfig().getString("sigVersion");
    }

    public static String getFbAppId() {
        return App.Companion.getApp().getRemoteConfig().getString("fbAppId");
    }

    /**
     * Alias of getFbAppId; both read the fbAppId key.
     */
    public static String getFBApplicationId() {
        return getFbAppId();
    }

    public static String getEditCollectionTagRegex() {
        return App.Companion.getApp().getRemoteConfig().getString("editCollectionTagRegex");
    }

    /**
     * A failed parse falls back to 10 hours, which is 10 * 60 * 60 * 1000 = 36000000 ms.
     */
    public static long getVerificationCache() {
        try {
            return Long.valueOf(App.Companion.getApp().getRemoteConfig().getString("verificationCache"));
        } catch (Throwable e) {
            return 10 * 60 * 60 * 1000L;
        }
    }

    /**
     * A failed parse falls back to one minute, which is 60000 ms.
     */
    public static long getVerificationCallCache() {
        try {
            return Long.valueOf(App.Companion.getApp().getRemoteConfig().getString("verificationCallCache"));
        } catch (Throwable e) {
            return 60 * 1000L;
        }
    }

    /**
     * True only for the exact string Y; the comparison is case-sensitive, so "y" or "yes" gives
     * false.
     */
    public static boolean isRefreshWorkerLoggerEnabled() {
        return "Y".equals(App.Companion.getApp().getRemoteConfig().getString("refreshWorkerLoggerEnabled"));
    }
}

/*
 * Holds a home-page banner that RemoteConfig.getHomeInfo fills from JSON. Its isConsistent check
 * decides whether the banner may still be shown by comparing requiredCount with a shown count that
 * AppPreferences keeps for each key.
 */
package lanrozo.app.models;

import androidx.annotation.Keep;

import lanrozo.app.util.AppPreferences;

@Keep
public class HomePageInfoOverLay {
    public String key;
    public String appVersion;

    public Integer requiredCount = 1;

    public String message;
    public String url;
    public Boolean html = false;

    public String backgroundColor;
    public Boolean isClosable = true;


    /**
     * Returns false if appVersion is set and is not 1.2.0, if message or key is blank, if
     * requiredCount is outside 1..10, or if the banner has already been shown requiredCount times.
     * For example, requiredCount 3 with a stored count of 3 is rejected. The method only reads the
     * count and never changes it.
     */
    public boolean isConsistent() {
        if (appVersion != null && !"1.2.0".equals(appVersion)) {
            return false;
        }
        if (AppPreferences.isBlank(message)) {
            return false;
        }
        if (AppPreferences.isBlank(key)) {
            return false;
        }
        if (requiredCount <= 0 || requiredCount > 10) {
            return false;
        }
        if (AppPreferences.getBannerShownCount(key) >= requiredCount) {
            return false;
        }
        return true;
    }
}

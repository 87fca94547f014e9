/*
 * Describes a startup popup parsed from the splashPopup remote config JSON; the string constants
 * name the values that type and negativeAction are expected to hold. isConsistent checks that each
 * type has the fields it needs. For ONE_TIME popups it also marks the key as seen, so a second
 * call with the same key returns false.
 */
package lanrozo.app.models;

import androidx.annotation.Keep;

import lanrozo.app.util.AppPreferences;

@Keep
public class SplashPopup {
    /**
     * Popup kinds that isConsistent compares against the type field.
     */
    public static final String ONE_TIME = "ONE_TIME";
    public static final String FORCE_UPDATE = "FORCE_UPDATE";
    public static final String OPTIONAL_UPDATE = "OPTIONAL_UPDATE";
    public static final String INFORMATION = "INFORMATION";

    public static final String PLAY_STORE = "PLAY_STORE";
    public static final String OPEN_URL = "OPEN_URL";
    public static final String APP_CLOSED = "APP_CLOSED";

    /**
     * Values meant for negativeAction. isConsistent only checks that negativeAction is not blank;
     * it does not check which of these values it holds.
     */
    public static final String NEGATIVE_CONTINUE = "NEGATIVE_CONTINUE";
    public static final String NEGATIVE_CLOSE = "NEGATIVE_CLOSE";

    public String key;
    public String appVersion;

    public String type;
    public String message;
    public String positiveButton;
    public String negativeButton;
    public String negativeAction;

    public String playStorePackage;
    public String url;

    /**
     * Every popup needs a non-blank message and positiveButton, and appVersion must be unset or
     * equal to 1.2.0. PLAY_STORE also needs playStorePackage, negativeAction and negativeButton.
     * OPEN_URL also needs url, negativeAction and negativeButton. OPTIONAL_UPDATE also needs
     * negativeButton.
     */
    public boolean isConsistent() {
        if (appVersion != null && !"1.2.0".equals(appVersion)) {
            return false;
        }
        if (AppPreferences.isBlank(message)) {
            return false;
        }
        if (AppPreferences.isBlank(positiveButton)) {
            return false;
        }
        if (ONE_TIME.equals(type) && AppPreferences.isBlank(key)) {
            return false;
        }
        if (PLAY_STORE.equals(type) && AppPreferences.isBlank(playStorePackage)) {
            return false;
        }
        if (OPEN_URL.equals(type) && AppPreferences.isBlank(url)) {
            return false;
        }
        if (PLAY_STORE.equals(type) && AppPreferences.isBlank(negativeAction)) {
            return false;
        }
        if (OPEN_URL.equals(type) && AppPreferences.isBlank(negativeAction)) {
            return false;
        }
        if (PLAY_STORE.equals(type) && AppPreferences.isBlank(negativeButton)) {
            return false;
        }
        if (OPEN_URL.equals(type) && AppPreferences.isBlank(negativeButton)) {
            return false;
        }
        if (OPTIONAL_UPDATE.equals(type) && AppPreferences.isBlank(negativeButton)) {
            return false;
        }
        // This runs last, so the key is marked seen only after every other check has passed. A
        // ONE_TIME popup that fails validation therefore does not use up its single showing.
        if (ONE_TIME.equals(type)) {
            if (AppPreferences.isSeen(key)) {
                return false;
            } else {
                AppPreferences.markSeen(key);
            }
        }
        return true;
    }
}

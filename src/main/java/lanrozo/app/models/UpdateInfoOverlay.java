/*
 * Holds an update notice overlay parsed from the updateInfo remote config JSON. isConsistent
 * validates the overlay and, each time it passes, adds one to a counter that AppPreferences keeps
 * for that key.
 */
package lanrozo.app.models;

import androidx.annotation.Keep;

import lanrozo.app.util.AppPreferences;

@Keep
public class UpdateInfoOverlay {
    public String key;
    public String appVersion;

    public Integer requiredCount = 1;

    public String message;
    public String url;
    public Boolean html = false;

    public String backgroundColor;
    public Boolean isClosable = false;

    public String fileName;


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
        if (AppPreferences.isBlank(fileName)) {
            return false;
        }
        // requiredCount -1 means no limit, so the stored count is not compared, although it is
        // still incremented. Any other value from 0 to 20 caps the number of passing checks; for
        // example, 2 allows the check to pass twice.
        if (requiredCount < -1 || requiredCount > 20) {
            return false;
        }
        if (requiredCount != -1 && AppPreferences.getUpdateInfoCount(key) >= requiredCount) {
            return false;
        }

        // The increment happens only after all checks pass, so each true result uses up one
        // showing. Calling this method just to test the overlay also changes the counter.
        AppPreferences.incrementUpdateInfoCount(key);
        return true;
    }
}

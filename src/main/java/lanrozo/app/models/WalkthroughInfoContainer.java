/*
 * Holds the walkthrough items read from remote config and decides whether the walkthrough should
 * appear after the splash screen.
 */
package lanrozo.app.models;

import androidx.annotation.Keep;

import lanrozo.app.util.AppPreferences;
import lanrozo.app.util.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

@Keep
public class WalkthroughInfoContainer {
    public Boolean active = false;
    public String id = "a";
    public List<WalkthroughModel> items = new ArrayList<>();

    public boolean isConsistent() {
        return items.size() > 0;
    }

    /**
     * Requires at least one item, active set to true, an appWorking remote value other than P, and
     * an id that AppPreferences has not yet recorded as alternate-seen.
     */
    public boolean showableAfterSplash() {
        return isConsistent() && active && !RemoteConfig.getAppWorking().equals("P") && !AppPreferences.isAlternateSeen(id);
    }
}

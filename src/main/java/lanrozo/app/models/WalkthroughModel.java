package lanrozo.app.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * One walkthrough page from remote config: its text (may hold HTML) and its image, either a URL or
 * the name of a bundled default image. Serializable so a page fragment can keep it in its
 * arguments.
 */
@Keep
public class WalkthroughModel implements Serializable {
    /**
     * Both fields start empty rather than null, so a page without either still holds strings.
     */
    public String text = "";
    public String imageUrl = "";
}

/*
 * Orders SocialPlatforms by getOrderInMainOptions(), ascending; compareValues puts a null order
 * before any non-null one.
 */
package lanrozo.app.enums;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class MainOptionsOrderComparator implements Comparator<SocialPlatforms> {
    @Override
    public final int compare(SocialPlatforms first, SocialPlatforms second) {
        return ComparisonsKt.compareValues(first.getOrderInMainOptions(), second.getOrderInMainOptions());
    }
}

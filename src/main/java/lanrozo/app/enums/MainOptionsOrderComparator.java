package lanrozo.app.enums;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders SocialPlatforms by main-options position; elements of any other type throw
 * ClassCastException.
 */
public final class MainOptionsOrderComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues(((SocialPlatforms) first).getOrderInMainOptions(), ((SocialPlatforms) second).getOrderInMainOptions());
    }
}

package lanrozo.app.enums;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders SocialPlatforms by picker-view position; the unchecked cast fails for other element
 * types.
 */
public final class PickerViewOrderComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues(((SocialPlatforms) first).getOrderInPickerView(), ((SocialPlatforms) second).getOrderInPickerView());
    }
}

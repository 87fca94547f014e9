/*
 * Lists the rows of the settings screen, each pairing a numeric value and a SettingsListType with
 * a string and a drawable resource id; every row here belongs to the MAIN list. isVisible()
 * decides per row each time it is called, reading remote config and billing state, so its answer
 * can change between calls.
 */
package lanrozo.app.customview;

import hashtagmanager.app.R;

import lanrozo.app.billing.BillingHelper;
import lanrozo.app.util.RemoteConfig;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public enum SettingsListItem {
  UPGRADE_TO_PRO(1, SettingsListType.MAIN, R.string.upgrade_to_pro, R.drawable.upgrade_to_pro),
  MANAGE_SUBS(2, SettingsListType.MAIN, R.string.manage_subs, R.drawable.manage_subs),
  RESTORE_SUBS(7, SettingsListType.MAIN, R.string.restore_subs, R.drawable.ic_restore),
  RATE(3, SettingsListType.MAIN, R.string.rate, R.drawable.rate_us_star),
  FAQ(6, SettingsListType.MAIN, R.string.faq, R.drawable.faq),
  TERMS(4, SettingsListType.MAIN, R.string.terms, R.drawable.terms),
  PRIVACY(5, SettingsListType.MAIN, R.string.privacy, R.drawable.privacy),
  DARK_LIGHT(6, SettingsListType.MAIN, R.string.choose_theme, R.drawable.ic_dark_mode);

  private final int drawableRes;
  @NotNull private final SettingsListType listType;
  /**
   * Holds the textRes constructor argument, returned by getTextHeader().
   */
  private final int textHeader;
  private final int value;

  SettingsListItem(int value, @NotNull SettingsListType listType, int textRes, int drawableRes) {
    this.value = value;
    this.listType = listType;
    this.textHeader = textRes;
    this.drawableRes = drawableRes;
  }

  public final int getDrawableRes() {
    return this.drawableRes;
  }

  @NotNull
  public final SettingsListType getListType() {
    return this.listType;
  }

  public final int getTextHeader() {
    return this.textHeader;
  }

  public final int getValue() {
    return this.value;
  }

  /**
   * Items are visible by default; FAQ needs a remote FAQ URL that is neither null nor blank, and
   * UPGRADE_TO_PRO is hidden once BillingHelper reports available.
   */
  public final boolean isVisible() {
    boolean isAvailable = true;
    switch (this) {
      case FAQ:
        String faqLink = RemoteConfig.getFaqUrl();
        // A URL of only whitespace counts as missing, so " " hides the FAQ row just as null does.
        isAvailable = (faqLink != null && !StringsKt.isBlank(faqLink));
        break;
      case UPGRADE_TO_PRO:
        isAvailable = (!BillingHelper.INSTANCE.isAvailable());
        break;
    }
    return isAvailable;
  }
}

package lanrozo.app.appdata.room.tables;

/**
 * The screen a tag set is shown on. Each place says whether its card gets a background, whether
 * its chips add to and remove from the tag pool, and whether chips start checked or can be checked.
 */
public enum ETagPlace {
  /**
   * Arguments in order: haveBackground, poolEnabled, checked, checkable.
   */
  MY_LIST(true, true, false, false),
  HISTORY(true, true, false, false),
  PRESET(true, true, false, false),
  /**
   * EDIT, ANALYZE and ADVANCE_CREATE are the only places whose chips start checked and can be
   * checked. They also have no background and no pool.
   */
  EDIT(false, false, true, true),
  CREATED_RESULT(false, true, false, false),
  ANALYZE(false, false, true, true),
  ADVANCE_CREATE(false, false, true, true),
  TOP_COLLECTIONS(true, true, false, false),
  TRENDING_COLLECTIONS(true, true, false, false),
  NEW_COLLECTIONS(true, true, false, false),
  RELATED_CREATEDS(true, true, false, false),
  RELATED_SEARCH(true, true, false, false),
  TAG_POOL(false, true, false, false),
  /**
   * BAN_CHECKER turns every flag off.
   */
  BAN_CHECKER(false, false, false, false);

  private final boolean haveBackground;
  private final boolean poolEnabled;
  private final boolean checked;
  private final boolean checkable;

  ETagPlace(boolean haveBackground, boolean poolEnabled, boolean checked, boolean checkable) {
    this.haveBackground = haveBackground;
    this.poolEnabled = poolEnabled;
    this.checked = checked;
    this.checkable = checkable;
  }

  public final boolean getHaveBackground() {
    return haveBackground;
  }

  public final boolean isPoolEnabled() {
    return poolEnabled;
  }

  public final boolean isChecked() {
    return checked;
  }

  public final boolean isCheckable() {
    return checkable;
  }
}

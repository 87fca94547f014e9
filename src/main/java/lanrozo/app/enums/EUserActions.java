/*
 * Names the user actions, each with a string value and an EUserActionType that groups it as copy,
 * save, analyze or create. isFree() checks, each time it is called, whether the value appears in
 * the remote config's list of free actions, so which actions are free is decided by that list.
 */
package lanrozo.app.enums;

import lanrozo.app.util.RemoteConfig;

import org.jetbrains.annotations.NotNull;

public enum EUserActions {
  COPY_PRESET("copy_preset", EUserActionType.COPY),
  COPY_HISTORY("copy_history", EUserActionType.COPY),
  COPY_SAVED("copy_saved", EUserActionType.COPY),
  COPY_CREATED("copy_created", EUserActionType.COPY),
  COPY_ANALYZE("copy_analyze", EUserActionType.COPY),
  /**
   * The value here differs from the constant name, as in SAVE_TOP_LIST: both use "discovery", and
   * that string is what isFree() looks up.
   */
  COPY_TOP_LIST("copy_discovery", EUserActionType.COPY),
  COPY_RELATED_COLLECTION("copy_related_collection", EUserActionType.COPY),
  COPY_TAG_POOL("copy_tag_pool", EUserActionType.COPY),
  COPY_BAN_CHECK("copy_ban_check", EUserActionType.COPY),

  SAVE_CREATED("save_created", EUserActionType.SAVE),
  SAVE_HISTORY("save_history", EUserActionType.SAVE),
  SAVE_PRESET("save_preset", EUserActionType.SAVE),
  SAVE_TOP_LIST("save_discovery", EUserActionType.SAVE),
  SAVE_TAG_POOL("save_tag_pool", EUserActionType.SAVE),
  SAVE_BAN_CHECK("save_ban_check", EUserActionType.SAVE),
  SAVE_RELATED_COLLECTION("save_related_collection", EUserActionType.SAVE),
  SAVE_RELATED_SEARCH("save_related_search", EUserActionType.SAVE),

  ANALYZE_SORT("analyze_sort", EUserActionType.ANALYZE),
  ANALYZE("analyze", EUserActionType.ANALYZE),

  CREATE_HASHTAGS("create_hashtags", EUserActionType.CREATE),
  ;

  @NotNull
  private final String value;
  @NotNull
  private final EUserActionType type;

  EUserActions(@NotNull final String value, @NotNull final EUserActionType type) {
    this.value = value;
    this.type = type;
  }

  @NotNull
  public final EUserActionType getType() {
    return this.type;
  }

  @NotNull
  public final String getValue() {
    return this.value;
  }

  /**
   * Matching is by exact value string, for example COPY_TOP_LIST is free only if "copy_discovery"
   * is in the list.
   */
  public final boolean isFree() {
    return RemoteConfig.getProFeatures().getFreeActions().contains(this.value);
  }
}

/*
 * Lists the kinds of cached data, each with the lowercase string stored for it. The first five
 * name cached lists, and the next five pair with them by name as update-time entries.
 */
package lanrozo.app.appdata.room.tables;

import org.jetbrains.annotations.NotNull;

/**
 * Kind of a DataCacheEntity row; getType() is the string kept in the type column.
 */
public enum DataCacheEntityTypeRM {
  TOP_TAGS("top_tags"),
  TRENDING_TAGS("trending_tags"),
  TOP_COLLECTIONS("top_collections"),
  TRENDING_COLLECTIONS("trending_collections"),
  NEW_COLLECTIONS("new_collections"),

  /**
   * Changing a string here leaves rows already stored under the old string unmatched by that
   * constant.
   */
  TOP_TAGS_UPDATE_TIME("top_tags_update_time"),
  TREND_TAGS_UPDATE_TIME("trend_tags_update_time"),
  TOP_COLLECTIONS_UPDATE_TIME("top_collections_update_time"),
  TREND_COLLECTIONS_UPDATE_TIME("trend_collections_update_time"),
  NEW_COLLECTIONS_UPDATE_TIME("new_collections_update_time"),

  POSTS_ANALYZED("posts_analyzed"),
  PRESETS("presets"),
  MESSAGE_CENTER("message_center"),
  CONTAINING_RESULTS("containing_results");

  @NotNull
  private final String type;

  DataCacheEntityTypeRM(String type) {
    this.type = type;
  }

  @NotNull
  public final String getType() {
    return type;
  }
}

package lanrozo.app.appdata.room.tables;

import org.jetbrains.annotations.NotNull;

/**
 * Kind of a LogsREntity row; getType() is the string kept in the type column.
 */
public enum LogTypeRM {
  /**
   * hashtag_action is the stored string, so renaming it strands existing log rows.
   */
  HASHTAG_ACTION("hashtag_action");

  @NotNull
  private final String type;

  LogTypeRM(String type) {
    this.type = type;
  }

  @NotNull
  public final String getType() {
    return type;
  }
}

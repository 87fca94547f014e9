package lanrozo.app.appdata.room.tables;

import org.jetbrains.annotations.NotNull;

/**
 * Where a stored tag set belongs; getType() is the string kept in the type column.
 */
public enum ETagSetType {
  LIST("list"),
  HISTORY("history"),
  NONE("none");

  /**
   * Stored in the type column, so changing a string strands rows saved under it.
   */
  @NotNull
  private final String type;

  ETagSetType(String type) {
    this.type = type;
  }

  @NotNull
  public final String getType() {
    return type;
  }
}

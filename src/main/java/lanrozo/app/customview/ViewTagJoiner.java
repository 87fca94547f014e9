/*
 * Turns a list of ViewTagData into one string by collecting each item's getTag() in order and
 * passing the strings to GeneralKTUtil.joinTags. An empty list returns an empty string without
 * calling it.
 */
package lanrozo.app.customview;

import lanrozo.app.util.GeneralKTUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ViewTagJoiner {

  public static final String joinTags(List tags) {
    return buildTagString((List<ViewTagData>) tags);
  }

  private static final String buildTagString(List<ViewTagData> tags) {
    if (tags.isEmpty()) {
      return "";
    } else {
      ArrayList<String> tagStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tags, 10));
      Iterator<ViewTagData> iterator = tags.iterator();

      while (iterator.hasNext()) {
        ViewTagData tagData = iterator.next();
        tagStrings.add(tagData.getTag());
      }

      return GeneralKTUtil.joinTags(tagStrings);
    }
  }
}

/*
 * Holds a hashtag's id, name and media count, with identity by name rather than id. Two tags with
 * the same name are equal whatever their counts.
 */
package retro.falconapi.models.output;

import java.io.Serializable;

/**
 * A hashtag as a search lists it. Two tags are equal when their names are.
 */
public class FalconTagOutput implements Serializable {
   private static final long serialVersionUID = 2311509487230653120L;
   private Long id;
   private String name;
   private Long media_count;

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof FalconTagOutput)) return false;
      String other = ((FalconTagOutput) obj).getName();
      // Names are compared exactly, case included. A tag with a null name equals nothing, and all
      // such tags hash to 0.
      return this.name != null && this.name.equals(other);
   }

   @Override
   public int hashCode() {
      return this.name != null ? this.name.hashCode() : 0;
   }

   public Long getId() {
      return this.id;
   }

   public String getName() {
      return this.name;
   }

   public Long getMedia_count() {
      return this.media_count;
   }
}

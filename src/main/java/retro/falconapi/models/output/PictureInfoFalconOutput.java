/*
 * Holds one profile picture's address and size.
 */
package retro.falconapi.models.output;

import java.io.Serializable;

/**
 * One picture of a profile: its address and size.
 */
public class PictureInfoFalconOutput implements Serializable {
   private static final long serialVersionUID = -4722052391905518633L;
   private String url;
   private Integer width;
   private Integer height;

   public String getUrl() {
      return this.url;
   }

   /**
    * Unlike FalconImageInfo, width and height are not defaulted, so a missing size returns null.
    */
   public Integer getWidth() {
      return this.width;
   }

   public Integer getHeight() {
      return this.height;
   }
}

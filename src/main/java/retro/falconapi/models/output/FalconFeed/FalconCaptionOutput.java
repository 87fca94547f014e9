/*
 * Holds a caption's text, creation time and author. The getters return the fields unchanged, so
 * each may be null.
 */
package retro.falconapi.models.output.FalconFeed;

import java.io.Serializable;

/**
 * The caption of a media item and who wrote it.
 */
public class FalconCaptionOutput implements Serializable {
   private static final long serialVersionUID = -2271064633281796624L;
   private String text;
   private Long created_at;
   /**
    * The author uses the short user type, whose equality goes by pk.
    */
   private FalconUserShortOutput user;

   public String getText() {
      return this.text;
   }

   public Long getCreated_at() {
      return this.created_at;
   }

   public FalconUserShortOutput getUser() {
      return this.user;
   }
}

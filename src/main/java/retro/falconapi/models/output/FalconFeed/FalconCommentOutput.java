/*
 * Holds one comment's pk, text, creation time and author, returned unchanged.
 */
package retro.falconapi.models.output.FalconFeed;

import java.io.Serializable;

/**
 * One comment on a media item.
 */
public class FalconCommentOutput implements Serializable {
   private static final long serialVersionUID = 6035497013626485117L;
   /**
    * Unlike the user and place types, comments define no equals by pk, so two copies of one
    * comment are different objects to collections.
    */
   private Long pk;
   private String text;
   private Long created_at;
   private FalconUserShortOutput user;

   public Long getPk() {
      return this.pk;
   }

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

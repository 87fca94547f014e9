package retro.falconapi.models.output.FalconFeed;

import java.io.Serializable;

/**
 * What marks a media item as injected (an advertisement).
 */
public class FalconAdInfo implements Serializable {
   private static final long serialVersionUID = 1598620034582217549L;
   private String label;
   private String ad_id;

   /**
    * Getters return the fields as read, and either may be null.
    */
   public String getLabel() {
      return this.label;
   }

   public String getAd_id() {
      return this.ad_id;
   }
}

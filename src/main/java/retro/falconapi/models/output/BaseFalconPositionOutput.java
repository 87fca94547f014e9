/*
 * Base for search result entries that carry a numeric position and four per-action toggles for
 * like, follow, comment and story. Instances sort by position. Each toggle getter may fill in a
 * default of true when it finds its field null, and it stores that default so later reads return
 * it.
 */
package retro.falconapi.models.output;

import java.io.Serializable;

import retro.falconapi.models.output.Containers.SearchHashTagContainer;
import retro.falconapi.models.output.Containers.SearchPlaceContainer;
import retro.falconapi.models.output.Containers.SearchShortUserContainer;

public class BaseFalconPositionOutput implements Comparable<BaseFalconPositionOutput>, Serializable {
   private static final long serialVersionUID = 1957740777210838970L;
   private Integer position;
   private Boolean likeActive;
   private Boolean followActive;
   private Boolean commentActive;
   private Boolean storyActive;

   public void setPosition(Integer position) {
      this.position = position;
   }

   public Integer getPosition() {
      return this.position;
   }

   /**
    * Sorts by ascending position; both entries need a position, since a null on either side throws
    * NullPointerException from Integer.compareTo.
    */
   @Override
   public int compareTo(BaseFalconPositionOutput other) {
      return this.position.compareTo(other.getPosition());
   }

   public void setLikeActive(Boolean likeActive) {
      this.likeActive = likeActive;
   }

   /**
    * Null becomes true only for hashtag, place and short-user search containers; for any other
    * subclass the field stays null and null is returned. A value already set, including false, is
    * returned as is.
    */
   public Boolean getLikeActive() {
      if (this.likeActive == null) {
         if (!(this instanceof SearchHashTagContainer) && !(this instanceof SearchPlaceContainer)) {
            if (this instanceof SearchShortUserContainer) {
               this.likeActive = Boolean.valueOf(true);
            }
         } else {
            this.likeActive = Boolean.valueOf(true);
         }
      }

      return this.likeActive;
   }

   public void setFollowActive(Boolean followActive) {
      this.followActive = followActive;
   }

   /**
    * Unlike the like and comment toggles, a null here becomes true for every subclass.
    */
   public Boolean getFollowActive() {
      if (this.followActive == null) {
         this.followActive = Boolean.valueOf(true);
      }

      return this.followActive;
   }

   public void setCommentActive(Boolean commentActive) {
      this.commentActive = commentActive;
   }

   /**
    * Same defaulting as the like toggle: true for the three search container types, otherwise null
    * stays null.
    */
   public Boolean getCommentActive() {
      if (this.commentActive == null) {
         if (!(this instanceof SearchHashTagContainer) && !(this instanceof SearchPlaceContainer)) {
            if (this instanceof SearchShortUserContainer) {
               this.commentActive = Boolean.valueOf(true);
            }
         } else {
            this.commentActive = Boolean.valueOf(true);
         }
      }

      return this.commentActive;
   }

   public void setStoryActive(Boolean storyActive) {
      this.storyActive = storyActive;
   }

   public Boolean getStoryActive() {
      if (this.storyActive == null) {
         this.storyActive = Boolean.valueOf(true);
      }

      return this.storyActive;
   }
}

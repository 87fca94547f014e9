/*
 * Extends the short user record with media, following and follower counts, a biography and HD
 * profile picture info. Identity rests on the inherited pk: the consistency check requires it, and
 * equality compares nothing else.
 */
package retro.falconapi.models.output;

import java.io.Serializable;

import retro.falconapi.models.output.FalconFeed.FalconUserShortOutput;

public class FalconUserFullOutput extends FalconUserShortOutput implements Serializable {
   private static final long serialVersionUID = -1453282546351622011L;
   private Long media_count;
   private Long following_count;
   private Long follower_count;
   private String biography;
   private PictureInfoFalconOutput hd_profile_pic_url_info;

   /**
    * True only when pk is set and non-zero, follower count is set and full name is set; a pk of 0
    * fails even though it is non-null.
    */
   public boolean checkConsistent() {
      return this.getPk() != null && 0L != this.getPk() && this.getFollower_count() != null && this.getFull_name() != null;
   }

   /**
    * Equal only to another FalconUserFullOutput with the same non-null pk, e.g. two records with
    * pk 42 but different counts are equal; a short output is never equal, and a null pk makes an
    * instance unequal even to itself.
    */
   @Override
   public boolean equals(Object other) {
      if (!(other instanceof FalconUserFullOutput)) {
         return false;
      } else {
         FalconUserShortOutput otherObject = (FalconUserShortOutput)other;
         return this.getPk() != null && this.getPk().equals(otherObject.getPk());
      }
   }

   /**
    * Null when no picture info is present; otherwise the URL that the info holds.
    */
   public String findHdProfilePicUrl() {
      return this.hd_profile_pic_url_info != null ? this.hd_profile_pic_url_info.getUrl() : null;
   }

   public Long getMedia_count() {
      return this.media_count;
   }

   public void setMedia_count(Long media_count) {
      this.media_count = media_count;
   }

   public Long getFollowing_count() {
      return this.following_count;
   }

   public void setFollowing_count(Long following_count) {
      this.following_count = following_count;
   }

   public Long getFollower_count() {
      return this.follower_count;
   }

   public void setFollower_count(Long follower_count) {
      this.follower_count = follower_count;
   }

   public String getBiography() {
      return this.biography;
   }

   public void setBiography(String biography) {
      this.biography = biography;
   }

   public PictureInfoFalconOutput getHd_profile_pic_url_info() {
      return this.hd_profile_pic_url_info;
   }

   public void setHd_profile_pic_url_info(PictureInfoFalconOutput hd_profile_pic_url_info) {
      this.hd_profile_pic_url_info = hd_profile_pic_url_info;
   }
}

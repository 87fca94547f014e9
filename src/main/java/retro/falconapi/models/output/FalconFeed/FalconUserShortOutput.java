/*
 * Holds the fields a user list shows and defines identity by pk. equals and hashCode read only pk,
 * so a list can be deduplicated by user even when the names or pictures differ. setPk is the only
 * setter.
 */
package retro.falconapi.models.output.FalconFeed;

import java.io.Serializable;

/**
 * A user as lists show one. Two users are equal when their pks are.
 */
public class FalconUserShortOutput implements Serializable {
   private static final long serialVersionUID = 8840277362150329186L;
   private Long pk;
   private String username;
   private String full_name;
   private String profile_pic_url;
   /**
    * Boxed Booleans, so an unknown privacy or verified flag stays null. Unboxing it in a condition
    * would throw.
    */
   private Boolean is_private;
   private Boolean is_verified;

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof FalconUserShortOutput)) return false;
      // A user with a null pk equals no one, itself included. The other side's pk is read through
      // getPk.
      return this.pk != null && this.pk.equals(((FalconUserShortOutput) obj).getPk());
   }

   @Override
   public int hashCode() {
      // All users without a pk hash to 0.
      return this.pk != null ? this.pk.hashCode() : 0;
   }

   public Long getPk() {
      return this.pk;
   }

   public void setPk(Long pk) {
      this.pk = pk;
   }

   public String getUsername() {
      return this.username;
   }

   public String getFull_name() {
      return this.full_name;
   }

   public String getProfile_pic_url() {
      return this.profile_pic_url;
   }

   public Boolean getIs_private() {
      return this.is_private;
   }

   public Boolean getIs_verified() {
      return this.is_verified;
   }
}

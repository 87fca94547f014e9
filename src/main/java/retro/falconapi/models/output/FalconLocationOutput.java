/*
 * Holds a tagged place's pk, name, address, city and coordinates, returned unchanged.
 */
package retro.falconapi.models.output;

import java.io.Serializable;

/**
 * The place a media item was tagged with.
 */
public class FalconLocationOutput implements Serializable {
   private static final long serialVersionUID = -6418815740305525932L;
   private Long pk;
   private String name;
   private String address;
   private String city;
   /**
    * Coordinates are boxed Doubles, so a place without them reads as null rather than 0,0. This
    * class has no equals; FalconLocationContainer adds one by pk.
    */
   private Double lng;
   private Double lat;

   public Long getPk() {
      return this.pk;
   }

   public String getName() {
      return this.name;
   }

   public String getAddress() {
      return this.address;
   }

   public String getCity() {
      return this.city;
   }

   public Double getLng() {
      return this.lng;
   }

   public Double getLat() {
      return this.lat;
   }
}

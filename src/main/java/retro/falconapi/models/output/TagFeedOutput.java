package retro.falconapi.models.output;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retro.falconapi.models.output.FalconFeed.FalconItemOutput;

/**
 * A page of media items (of a tag or a place), with the cursor of the next page.
 */
public class TagFeedOutput extends BaseFalconOutput implements Serializable {
   private static final long serialVersionUID = 7751324587090147613L;
   private List<FalconItemOutput> items;
   private Integer num_results;
   private Boolean more_available;
   private String next_max_id;

   /**
    * Never null: an answer without items gets an empty list that callers can add to.
    */
   public List<FalconItemOutput> getItems() {
      // The created list is stored, so items added through it remain. After setItems(null), the
      // next read gets a fresh list.
      if (this.items == null) this.items = new ArrayList<>();
      return this.items;
   }

   public void setItems(List<FalconItemOutput> items) {
      this.items = items;
   }

   public Integer getNum_results() {
      return this.num_results;
   }

   public void setNum_results(Integer num_results) {
      this.num_results = num_results;
   }

   /**
    * Boxed, so this is null when the answer does not say, which is not the same as false.
    */
   public Boolean getMore_available() {
      return this.more_available;
   }

   public String getNext_max_id() {
      return this.next_max_id;
   }
}

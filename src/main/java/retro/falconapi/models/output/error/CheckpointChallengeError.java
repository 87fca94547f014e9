package retro.falconapi.models.output.error;

import java.io.Serializable;

/**
 * The challenge an error response asks the user to pass: where to pass it and whether the session
 * is locked until then.
 */
public class CheckpointChallengeError implements Serializable {
   private static final long serialVersionUID = 3605742917845320391L;
   private String url;
   private String api_path;
   private Boolean lock;
   private Boolean hide_webview_header;

   public String getUrl() {
      return this.url;
   }

   public String getApi_path() {
      return this.api_path;
   }

   /**
    * lock and hide_webview_header are boxed and null when absent, so unboxing either unchecked
    * throws.
    */
   public Boolean getLock() {
      return this.lock;
   }

   public Boolean getHide_webview_header() {
      return this.hide_webview_header;
   }
}

package retro.falconapi.models.output;

import java.io.Serializable;

/**
 * Base of the API's answers: each carries its status ("ok" or "fail").
 */
public class BaseFalconOutput implements Serializable {
   private static final long serialVersionUID = 5093264189740023417L;
   private String status;

   public String getStatus() {
      return this.status;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   /**
    * Exact, case-sensitive match, so a null or missing status is not ok.
    */
   public boolean isOk() {
      return "ok".equals(this.status);
   }
}

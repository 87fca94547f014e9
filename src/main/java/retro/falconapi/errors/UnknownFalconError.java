package retro.falconapi.errors;

/**
 * A failure that carries no error the API describes: no body, an unreadable one, or a transport
 * failure (kept as the cause).
 */
public class UnknownFalconError extends FalconError {

   public UnknownFalconError() {
   }

   /**
    * Keeps the failure as cause; the no-argument form leaves the cause unset.
    */
   public UnknownFalconError(Throwable cause) {
      initCause(cause);
   }
}

/*
 * Models an error reply as a throwable with nullable status, message, flags for lock, spam,
 * invalid credentials and required two-factor, an error type, a checkpoint URL and a checkpoint
 * challenge. Each field has a getter, and only the challenge has a setter.
 */
package retro.falconapi.errors;

import org.jetbrains.annotations.Nullable;

import retro.falconapi.models.output.error.CheckpointChallengeError;

public class FalconError extends Throwable {
   @Nullable
   private String status;
   @Nullable
   private String message;
   @Nullable
   private Boolean lock;
   @Nullable
   private Boolean spam;
   @Nullable
   private Boolean invalid_credentials;
   @Nullable
   private CheckpointChallengeError challenge;
   @Nullable
   private Boolean two_factor_required;
   @Nullable
   private String error_type;
   @Nullable
   private String checkpoint_url;

   /**
    * Returns false for this base type; unlike the getters it is not final, so a subclass can
    * answer differently.
    */
   public boolean isLoginRequired() {
      return false;
   }

   @Nullable
   public final String getStatus() {
      return this.status;
   }

   /**
    * Returns this class's own message field, not the detail message kept by Throwable, so null
    * comes back whenever that field is unset.
    */
   @Override
   @Nullable
   public String getMessage() {
      return this.message;
   }

   @Nullable
   public final Boolean getLock() {
      return this.lock;
   }

   @Nullable
   public final Boolean getSpam() {
      return this.spam;
   }

   @Nullable
   public final Boolean getInvalid_credentials() {
      return this.invalid_credentials;
   }

   @Nullable
   public final CheckpointChallengeError getChallenge() {
      return this.challenge;
   }

   public final void setChallenge(@Nullable CheckpointChallengeError challenge) {
      this.challenge = challenge;
   }

   @Nullable
   public final Boolean getTwo_factor_required() {
      return this.two_factor_required;
   }

   @Nullable
   public final String getError_type() {
      return this.error_type;
   }

   @Nullable
   public final String getCheckpoint_url() {
      return this.checkpoint_url;
   }
}

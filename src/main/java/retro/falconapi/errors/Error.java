package retro.falconapi.errors;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns a failed request into the one error type callers handle: an HTTP 404 is a NotFoundError,
 * another error status gives the FalconError its body describes, and anything that cannot be read
 * is an UnknownFalconError.
 */
public final class Error {
   // Only the error's own fields are read from the body; Throwable's are left alone.
   private static final Gson GSON = new GsonBuilder()
         .setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
               return f.getDeclaringClass() == Throwable.class;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
               return false;
            }
         })
         .create();

   /**
    * Holds only static conversions and is never instantiated.
    */
   private Error() {
   }

   @NotNull
   public static FalconError fromResponse(int code, @Nullable String body) {
      // Checked first, so a 404 body is never read.
      if (code == 404) {
         return new NotFoundError();
      }
      FalconError error = null;
      // A null, empty or whitespace-only body gives an UnknownFalconError. Every other code,
      // success included, goes through the body.
      if (body != null && !body.trim().isEmpty()) {
         try {
            // A body of JSON null parses to null and also ends as unknown.
            error = GSON.fromJson(body, FalconError.class);
         } catch (RuntimeException ignored) {
            // a body that is not an error object leaves the error unknown
         }
      }
      return error != null ? error : new UnknownFalconError();
   }

   @NotNull
   public static FalconError fromThrowable(@NotNull Throwable t) {
      // Passed through unchanged, so a NotFoundError keeps its type.
      if (t instanceof FalconError) {
         return (FalconError) t;
      }
      return new UnknownFalconError(t);
   }
}

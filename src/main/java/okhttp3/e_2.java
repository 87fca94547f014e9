package okhttp3;

import org.jetbrains.annotations.NotNull;

/**
 * A cloneable call: f returns its request and J takes an f_2 callback.
 */
public interface e_2 extends Cloneable {
   @NotNull
   b0 f();

   void J(@NotNull f_2 callback);

   void cancel();

   boolean i();

   public interface a {
      @NotNull
      e_2 b(@NotNull b0 request);
   }
}

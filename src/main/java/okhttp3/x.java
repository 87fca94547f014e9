package okhttp3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface x {
   /**
    * Shared reference to the single b_2 instance.
    */
   x.b_2 a_4 = x.b_2.a;

   @NotNull
   d0 a(@NotNull x.a chain);

   /**
    * The private constructor keeps the static field a as the only instance.
    */
   public static final class b_2 {
      static final x.b_2 a = new x.b_2();

      private b_2() {
      }
   }

   public interface a {
      @NotNull
      e_2 call();

      @NotNull
      d0 a(@NotNull b0 request);

      @Nullable
      j_2 b();

      @NotNull
      b0 f();
   }
}

package okhttp3.g0.d;

import okio.x;

import org.jetbrains.annotations.NotNull;

/**
 * a returns an okio sink; b takes no arguments and returns nothing.
 */
public interface b_2 {
   @NotNull
   x a();

   void b();
}

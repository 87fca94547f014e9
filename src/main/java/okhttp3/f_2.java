package okhttp3;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Two outcomes for a call: c receives a response, d an IOException.
 */
public interface f_2 {
   void c(@NotNull e_2 call, @NotNull d0 response);

   void d(@NotNull e_2 call, @NotNull IOException e);
}

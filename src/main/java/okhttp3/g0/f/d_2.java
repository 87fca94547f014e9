package okhttp3.g0.f;

import okhttp3.b0;
import okhttp3.d0;

import okio.x;
import okio.z;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * f gives a sink for a request body of contentLength bytes, e a source for a response body, and d
 * a length for that response.
 */
public interface d_2 {
   d_2.a a_4 = d_2.a.a;

   @NotNull
   x f(@NotNull b0 request, long contentLength);

   void a();

   void b(@NotNull b0 request);

   void c();

   void cancel();

   long d(@NotNull d0 response);

   @NotNull
   z e(@NotNull d0 response);

   /**
    * May return null; the flag is passed through as expectContinue.
    */
   @Nullable
   d0.a g(boolean expectContinue);

   @NotNull
   okhttp3.internal.connection.f_2 h();

   public static final class a {
      static final d_2.a a = new d_2.a();

      private a() {
      }
   }
}

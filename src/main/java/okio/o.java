package okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.jetbrains.annotations.NotNull;

/**
 * Each method only forwards its arguments to p or q; no checks are added here.
 */
public final class o {
   public static final boolean e(@NotNull AssertionError error) {
      return p.b(error);
   }

   @NotNull
   public static final x a(@NotNull File file) throws FileNotFoundException {
      return p.a(file);
   }

   @NotNull
   public static final g_2 c(@NotNull x sink) {
      return q.b(sink);
   }

   @NotNull
   public static final x h(@NotNull Socket socket) throws IOException {
      return p.e(socket);
   }

   @NotNull
   public static final x f(@NotNull File file, boolean append) throws FileNotFoundException {
      return p.c(file, append);
   }

   @NotNull
   public static final z j(@NotNull File file) throws FileNotFoundException {
      return p.g(file);
   }

   @NotNull
   public static final x b() {
      return q.a();
   }

   @NotNull
   public static final h_2 d(@NotNull z source) {
      return q.c(source);
   }

   @NotNull
   public static final z l(@NotNull Socket socket) throws IOException {
      return p.i(socket);
   }

   @NotNull
   public static final x g(@NotNull OutputStream stream) {
      return p.d(stream);
   }

   @NotNull
   public static final z k(@NotNull InputStream stream) {
      return p.h(stream);
   }

   /**
    * mask and marker are passed unchanged; their meaning is left to p.f.
    */
   public static x i(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
      return p.f(file, append, mask, marker);
   }
}

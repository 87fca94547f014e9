package okio;

import java.nio.channels.WritableByteChannel;

import org.jetbrains.annotations.NotNull;

/**
 * Every write method returns a g_2, so writes can be chained; g exposes the underlying f_2.
 */
public interface g_2 extends x, WritableByteChannel {
   @NotNull
   g_2 t(long value);

   @NotNull
   g_2 c0(@NotNull ByteString byteString);

   @NotNull
   g_2 z0(@NotNull String string);

   @NotNull
   g_2 d(@NotNull byte[] source, int offset, int byteCount);

   @NotNull
   f_2 g();

   @NotNull
   g_2 e0();

   @Override
   void flush();

   @NotNull
   g_2 A0(long value);

   @NotNull
   g_2 B(int value);

   @NotNull
   g_2 F(int value);

   @NotNull
   g_2 R(int value);

   @NotNull
   g_2 Z(@NotNull byte[] source);
}

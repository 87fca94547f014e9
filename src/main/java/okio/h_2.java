package okio;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * Methods that declare EOFException can fail with it. skip, m0, H0, C, J0 and M0 declare none.
 */
public interface h_2 extends z, ReadableByteChannel {
   @NotNull
   f_2 g();

   boolean Q();

   @NotNull
   ByteString w(long byteCount) throws EOFException;

   long m0(@NotNull x sink);

   @NotNull
   String k0(long byteCount) throws EOFException;

   byte readByte() throws EOFException;

   short readShort() throws EOFException;

   int readInt() throws EOFException;

   void skip(long byteCount);

   @NotNull
   String M() throws EOFException;

   long G0() throws EOFException;

   @NotNull
   String H0(@NotNull Charset charset);

   @NotNull
   byte[] U(long byteCount) throws EOFException;

   @NotNull
   f_2 v();

   void y0(long byteCount) throws EOFException;

   long f0() throws EOFException;

   boolean C(long byteCount);

   @NotNull
   InputStream J0();

   int M0(@NotNull r options);
}

package okio;

import java.io.Closeable;
import java.io.Flushable;

import org.jetbrains.annotations.NotNull;

/**
 * Sink contract: p takes byteCount bytes from an f_2. flush and close declare no checked
 * exceptions.
 */
public interface x extends Closeable, Flushable {
   void p(@NotNull f_2 source, long byteCount);

   @Override
   void flush();

   @Override
   void close();

   @NotNull
   a0 h();
}

package okio;

import java.io.Closeable;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Unlike x, close here may throw IOException; i0 reads into an f_2 and returns a long.
 */
public interface z extends Closeable {
   @Override
   void close() throws IOException;

   @NotNull
   a0 h();

   long i0(@NotNull f_2 sink, long byteCount);
}

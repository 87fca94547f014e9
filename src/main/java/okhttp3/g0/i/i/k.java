package okhttp3.g0.i.i;

import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * b may return null, and c accepts a null hostname alongside the protocol list.
 */
public interface k {
   boolean a(@NotNull SSLSocket sslSocket);

   @Nullable
   String b(@NotNull SSLSocket sslSocket);

   void c(@NotNull SSLSocket sslSocket, @Nullable String hostname, @NotNull List<? extends Protocol> protocols);

   boolean isSupported();
}

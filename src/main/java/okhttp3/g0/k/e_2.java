package okhttp3.g0.k;

import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps one certificate to another and may return null.
 */
public interface e_2 {
   @Nullable
   X509Certificate a(@NotNull X509Certificate certificate);
}

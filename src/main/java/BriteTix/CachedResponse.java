package BriteTix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * A response kept for its request: it is valid for the given time after it was made, and is keyed by the SHA-256
 * of the request's bytes.
 */
public class CachedResponse {
   private final String key;
   private final byte[] response;
   private final long createdAt = System.nanoTime();
   private final long expiresAt;

   public CachedResponse(byte[] request, byte[] response, long lifetimeMillis) {
      this.key = keyFor(request);
      this.response = response;
      this.expiresAt = createdAt + lifetimeMillis * 1_000_000L;
   }

   public static String keyFor(byte[] request) {
      try {
         return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(request));
      } catch (NoSuchAlgorithmException ex) {
         throw new IllegalStateException(ex);
      }
   }

   public String getKey() {
      return key;
   }

   public byte[] getResponse() {
      return response;
   }

   public boolean isValid() {
      return System.nanoTime() - expiresAt < 0;
   }

   /** Whether this response was made before the other; every response is older than none (null). */
   public boolean isOlderThan(CachedResponse other) {
      return other == null || createdAt - other.createdAt < 0;
   }
}

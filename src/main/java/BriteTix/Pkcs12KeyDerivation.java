package BriteTix;

/**
 * A PKCS#12 key generator.
 */
public class Pkcs12KeyDerivation {
  private String algorithm = "MD5";
  private String password = "";
  private byte[] salt = new byte[0];

  /**
   * Initialize.
   * 
   * @param mdName
   *          the name of a message digest algorithm ("SHA1", "MD5", etc.)
   */
  public void setAlgorithm(String mdName) {
    this.algorithm = mdName;
  }

  /**
   * Set the password.
   * 
   * @param password the password of a key store.
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Set the salt.
   * 
   * @param salt the salt used for this key.
   */
  public void setSalt(byte[] salt) {
    this.salt = salt;
  }

  /**
   * Derive a key.
   * 
   * @param iterationCount
   *          the iteration count specified in the key store
   * @return a generated key
   */
  public byte[] deriveKey(int iterationCount, int keySize) throws Exception {
    // A diversifier of 1s, one digest block long, selects key material; 2s select the IV and 3s
    // select the MAC key.
    byte[] id = new byte[blockSize()];
    for (int i = 0; i != id.length; i++) {
      id[i] = 1;
    }
    return derive(iterationCount, id, keySize);
  }

  /**
   * Derive an initial vector.
   * 
   * @param iterationCount
   *          the iteration count specified in the key store
   * @return a generated initial vector
   */
  public byte[] deriveIv(int iterationCount, int ivSize) throws Exception {
    byte[] id = new byte[blockSize()];
    for (int i = 0; i != id.length; i++) {
      id[i] = 2;
    }
    return derive(iterationCount, id, ivSize);
  }

  /**
   * Derive a key for MAC.
   * 
   * @param iterationCount
   *          the iteration count specified in the key store
   * @return a generated key
   */
  public byte[] deriveMac(int iterationCount, int macKeySize) throws Exception {
    byte[] id = new byte[blockSize()];
    for (int i = 0; i != id.length; i++) {
      id[i] = 3;
    }
    return derive(iterationCount, id, macKeySize);
  }

  private byte[] derive(int iterationCount, byte[] id, int size)
      throws Exception {
    if (Constants.FIPS_MODE) {
      throw new CodecException(
          9999,
          "PKCS12KDF is not supported in FIPS mode.");
    }

    // Each round produces one digest, so the output grows by this many bytes per round.
    int digestSize = Digest.lengthOf(algorithm);
    int v = blockSize();

    // Repeat the salt to fill a multiple of v bytes
    byte[] saltBytes = null;
    if (salt == null || salt.length == 0) {
      saltBytes = Constants.EMPTY_BYTES;
    } else {
      // The salt repeats to a multiple of v bytes; for example, with v = 64, 20 bytes become 64 and
      // 70 bytes become 128.
      saltBytes = new byte[v * (int) Math.ceil(salt.length / (double) v)];
      for (int i = 0; i != saltBytes.length; i++) {
        saltBytes[i] = salt[i % salt.length];
      }
    }

    // Repeat the password bytes to fill a multiple of v bytes
    byte[] keyBytes = null;
    byte[] tempKeyBytes = getPasswordBytes();
    if (tempKeyBytes == null || tempKeyBytes.length == 0) {
      keyBytes = Constants.EMPTY_BYTES;
    } else {
      keyBytes = new byte[v * (int) Math.ceil(tempKeyBytes.length / (double) v)];
      for (int i = 0; i != keyBytes.length; i++) {
        keyBytes[i] = tempKeyBytes[i % tempKeyBytes.length];
      }
    }

    ByteStream dest = new ByteStream();
    dest.append(saltBytes);
    dest.append(keyBytes);
    byte[] data = dest.toByteArray();

    byte[] result = Constants.EMPTY_BYTES;
    byte[] temp = null;
    Digest d = new Digest();
    d.init(algorithm);

    // Calculate the number of digest blocks required to hold the key
    int iter = (int) Math.ceil((double) size / digestSize);

    for (int i = 0; i < iter; i++) {
      // Digest the concatenation of the diversifier bytes
      // with the current data.
      d.reset();
      d.update(id, false);
      d.update(data, true);
      temp = d.finish();

      // Digest the result 'iterationCount' times
      for (int j = 1; j < iterationCount; j++) {
        temp = d.digest(temp);
      }

      byte[] dest2 = new byte[v];
      for (int j = 0; j < dest2.length; j++) {
        dest2[j] = temp[j % temp.length];
      }

      // Add the expanded digest plus one to each v-byte block of the data.
      for (int k = 0; k < data.length / v; k++) {
        // Each v-byte block of data gets the expanded digest plus 1 added as a big-endian number.
        // The carry runs from the last byte up, and any overflow past the first byte is lost.
        int b = 1;
        for (int j = v - 1; j >= 0; j--) {
          b += (data[k * v + j] & 0xff) + (dest2[j] & 0xff);
          data[k * v + j] = (byte) b;
          b = b >> 8;
        }
      }

      // Append the digested, iterated bytes to the result
      byte[] newResult = ByteUtil.copyOf(result);
      result = new byte[newResult.length + temp.length];
      System.arraycopy(newResult, 0, result, 0, newResult.length);
      System.arraycopy(temp, 0, result, newResult.length, temp.length);
    }

    // Trim the final result to the intended key byte array size
    ByteStream byteStream = new ByteStream();
    byteStream.append(result);
    // Trims the concatenated digests to exactly the requested size.
    return byteStream.toByteArray(0, size);
  }

  // The digest's block size (RFC 7292): 128 bytes for SHA-384 and SHA-512, 64 for the others.
  private int blockSize() {
    return algorithm.matches("(?i)SHA-?(384|512).*") ? 128 : 64;
  }

  private byte[] getPasswordBytes() throws Exception {
    // An empty password yields no bytes at all, with no terminator.
    if (password.length() == 0) {
      return Constants.EMPTY_BYTES;
    }

    // Encode the password as UTF-16BE followed by a two-byte null terminator.
    byte[] passwordBytes = new byte[(password.length() + 1) * 2];
    byte[] tempPasswordBytes = password.getBytes("UTF-16BE");
    System.arraycopy(tempPasswordBytes, 0, passwordBytes, 0,
        tempPasswordBytes.length);
    return passwordBytes;
  }
}

package BriteTix;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/**
 * Stream abstraction for AES encryption/decryption
 */
class AesCipherStream extends CodecStream  {

   private boolean encrypt;
   private int blockSize = 16;
   private byte[] salt;
   private int workFactor = 19;//The WorkFactor is stored in the first 6 bits, the next two bits are the lengths. So the maximum work factor allowed is 63
   /**
    * The key array holds 16 bytes, but only the first keyLength are filled. With the initial
    * keyLength of 8, the rest stay zero.
    */
   private byte[] key = new byte[16];
   private int keyLength = 8;
   private int ivLength = 0;
   private byte[] ivBytes = new byte[16];

   /**
    * ctor
    * @param aEncrypt - true to encrypt, otherwise decrypt
    */
   public AesCipherStream(boolean aEncrypt) {
      super(116459265L);
      this.encrypt = aEncrypt;
      try {
     // The key is generated at construction, so every instance starts with its own random key.
     deriveKey();
      } catch(CryptoException e) {
     throw new CodecException(e);
      }
   }

   /**
    * transform the input stream to output stream
    */
   @Override
   public void transform() throws CodecException {
      CodecInputStream input = getInput(0);
      CodecOutputStream output = getOutput(0);

      try {
     SymmetricCipher cipher = CryptoFactory.createCipher("AES256");
     CryptoFactory.setMode(cipher, 1);
     CryptoFactory.setKey(cipher, salt);
     CryptoFactory.setIv(cipher, key);
     CryptoFactory.setProvider(cipher, 3);

     BlockProcessor processor = null;
     if (this.encrypt) {
        processor = cipher.createEncryptor();
     } else {
        processor = cipher.createDecryptor();
     }
     // Input is processed in 16-byte blocks. Full blocks go through update, and the shorter trailing
     // chunk, which may be empty, goes through doFinal.
     byte[] inBuf = new byte[this.blockSize];
     byte[] outBuf = new byte[this.blockSize];
     int numRead;
     
     numRead = input.read(inBuf, 0, this.blockSize);
     while (numRead == this.blockSize) {        
        int bytesOut = 0;
        try {
           bytesOut = processor.update(inBuf, 0, numRead, outBuf, bytesOut);
        } catch(Exception e) {
           throw new CodecException(e);
        }
        output.write(outBuf, 0, bytesOut);
        numRead = input.read(inBuf, 0, this.blockSize);
     }
     if (numRead < 0) {
        numRead = 0;
     }
     byte[] retVal;
     try {
        retVal = processor.doFinal(inBuf, 0, numRead);
     } catch(Exception e) {
        throw new CodecException(e);
     }
     output.write(retVal, 0, retVal.length);
      } catch(CryptoException e) {
     throw new CodecException(e);
      }
   }

   /**
    * implement to indicate that your stream supports incremental
    * processing, meaning you are able to encode/decode using the
    * available streams.
    *
    * @return true if you can implement processing in a streaming
    * fashion. false otherwise
    */
   @Override
   public boolean supportsStreaming() {
      return true;
   }

   /**
    * read the encryption header:
    *     - encryption flags
    *     - IV
    *     - key
    * @param bytes bytes to serialize
    */
   @Override
   public void readHeader(byte[] bytes) {
      // State is reset first so that IV, key and work factor from an earlier header cannot leak
      // into this one.
      this.ivLength = 0;
      workFactor = 0;
      for (int ii = 0; ii < ivBytes.length; ++ii) {
     ivBytes[ii] = 0;
      }
      for (int ii = 0; ii < key.length; ++ii) {
     key[ii] = 0;
      }
      int pos = 0;
      // The low 6 bits of the first byte are the work factor. If both top bits are zero, no length
      // byte, IV or key follows. In that case the key stays all zero and keyLength is left
      // unchanged.
      int b = bytes[pos];    
      workFactor = (b & 0x3f);

      if ((b & 0xC0) == 0) {
     return;
      
      }

      // Bit 7 adds 1 to the IV length and bit 6 adds 1 to the key length. The second byte then
      // adds its high nibble to the IV length and its low nibble to the key length. Example: 0x53
      // then 0x2F gives work factor 19, IV length 2 and key length 16.
      this.ivLength = (b >> 7) & 0x1;
      this.keyLength = (b >> 6) & 0x1;
 
      ++pos;
      b = bytes[pos];

      this.ivLength += (b >> 4) & 0x0F;
      this.keyLength += (b & 0x0F);
      ++pos;

      // setup iv
      int len = 0;
      // The IV bytes and then the key bytes follow the two length bytes contiguously.
      while (len < ivLength) {
     ivBytes[len] = bytes[pos];
     ++len;
     ++pos;
      }

      // setup key
      len = 0;
      while (len < keyLength) {
     key[len] = bytes[pos];
     ++len;
     ++pos;
      }
   }

   /**
    * internal: derive encryption key from random values
    */
   private void deriveKey() throws CryptoException {
      byte[] randomBytes = new byte[this.keyLength];
      new SecureRandom().nextBytes(randomBytes);
      // Take keyLength random bytes to be our key
      for (int k = 0; k < this.keyLength; k++) {
     this.key[k] = randomBytes[k];
      }
   }

   /**
    * set header salt
    * @param salt to set
    */
   public void setSalt(byte[] salt) {
      this.salt = salt;
   }

   /**
    * get salt from header
    * @return header salt
    */
   public byte[] getSalt() {
      return this.salt;
   }

   /**
    * rehash password using workfactor, stored
    * in member salt
    * @throws CodecException
    */
   public void derivePasswordHash() throws CryptoException {
      DigestEngine digest = CryptoFactory.createDigest("sha256");
      byte[] password = null;
      try {
     password = passphrase.getBytes("UTF-16LE");
      } catch(UnsupportedEncodingException e2) {
     throw new CodecException(e2);
      }
      byte[] intermediate = null;
      // The intermediate buffer is never shorter than 8 bytes.
      if (password.length > 8) {
     intermediate = new byte[password.length];
      } else {
     intermediate = new byte[8];
      }

      byte[] bytes8 = {0,0,0,0,0,0,0,0};
      // The round count is 1 << workFactor, so a work factor of 19 gives 524288 rounds.
      long initial = 1L << workFactor;
      for (long a = 0; a < initial; a++) {
     digest.process(ivBytes, 0, ivLength, null, 0);
     digest.process(password, 0, password.length, intermediate, 0);
     digest.process(bytes8, 0, 8, intermediate, 0);

     // bytes8 acts as a little-endian 64-bit counter. A byte that wraps to zero carries into the
     // next one, so FF 00 becomes 00 01.
     for (int i = 0; i < 8; i++) {
        if ((++bytes8[i] & 0xFF) != 0) {
           break;
        }
     }
      }

      // The final digest replaces any salt set earlier, including one from setSalt.
      digest.update(Constants.EMPTY_BYTES, 0, 0);
      this.salt = CryptoFactory.digest(digest);
   }
}

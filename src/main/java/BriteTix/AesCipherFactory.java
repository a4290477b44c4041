/*
 * Supplies the AES settings and builds the engines that encrypt and decrypt with them. The
 * constructor fixes a 256-bit key, a 128-bit block and IV, and legal key sizes from 128 to 256
 * bits in steps of 64. Both create methods return a StreamCipher when cipherMode is 7, and
 * otherwise a block engine built from the current mode, padding and block size.
 */
package BriteTix;

public class AesCipherFactory extends BaseCipher
{
   public AesCipherFactory()
   {
      legalKeySizes = new SizeRange[]{ new SizeRange( 128, 256, 64 ) };
      legalBlockSizes = new SizeRange[]{ new SizeRange( 128, 128,  0 ) };
      ivSize = 128;
      blockSize = 128;
      keySize = 256;
      cipherMode = 1;
      paddingMode = 1;
   }

   @Override
   public void initKey() throws CipherException
   {
      // Sizes are kept in bits, so the default 256 / 8 asks for 32 random bytes.
      setKey(CryptoRandom.nextBytes(keySize / 8));
   }

   @Override
   public void initIv() throws CipherException
   {
      setIv(CryptoRandom.nextBytes(ivSize / 8));
   }
   /**
    * Generate the stream or block decryptor.
    */
   @Override
   public CipherEngine createDecryptor
   (
      byte[] aIv,
      byte[] aKey
   )
   throws CipherException
   {
      if ( cipherMode == 7 )
      {// stream
         return new StreamCipher( aIv, aKey, false );
      }
      else
      {
         return new BlockDecryptor( aIv, aKey, cipherMode, paddingMode, blockSize );
      }
   }

   /**
    * Generate the stream or block encryptor.
    */
   @Override
   public CipherEngine createEncryptor
   (
      byte[] aIv,
      byte[] aKey
   )
   throws CipherException
   {
      if ( cipherMode == 7 )
      {// stream
         return new StreamCipher( aIv, aKey, true );
      }
      else
      {
         return new BlockEncryptor( aIv, aKey, cipherMode, paddingMode, blockSize );
      }
   }

}

package BriteTix;

public class AesCipherFactory extends BaseCipher
{
   public AesCipherFactory()
   {
      // Key sizes from 128 to 256 bits in steps of 64 give 128, 192 and 256.
      keySizes = new SizeRange[]{ new SizeRange( 128, 256, 64 ) };
      blockSizes = new SizeRange[]{ new SizeRange( 128, 128,  0 ) };
      ivSize = 128;
      blockSize = 128;
      keySize = 256;
      // With mode set to 1 the factory builds block engines; only mode 7 selects the stream
      // engine.
      mode = 1;
      padding = 1;
   }

   @Override
   public void initEncryptKey() throws CipherException
   {
      // keySize is in bits, so 256 / 8 gives a 32 byte random key.
      setKey(RandomBytes.generate(keySize / 8));
   }

   @Override
   public void initDecryptKey() throws CipherException
   {
      // ivSize 128 / 8 gives a 16 byte random IV.
      setIv(RandomBytes.generate(ivSize / 8));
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
      if ( mode == 7 )
      {// stream
         // The stream engine takes only the IV; the key argument is not passed to it.
         return new StreamCipher( aIv, false );
      }
      else
      {
         return new BlockDecryptor( aIv, aKey, mode, padding, blockSize );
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
      if ( mode == 7 )
      {// stream
         return new StreamCipher( aIv, true );
      }
      else
      {
         return new BlockEncryptor( aIv, aKey, mode, padding, blockSize );
      }
   }

}

package BriteTix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads pass through unchanged when mode is 0; any other mode reads through the decoding stream.
 */
public class SwitchingInputStream extends InputStream {
   private InputStream source;
   private int mode;
   private PassThroughInputStream plainStream;
   private DecodingInputStream decodingStream;
   private boolean closeSource;

   public int read() throws IOException {
      return this.mode == 0 ? this.plainStream.read() : this.decodingStream.read();
   }

   public int read(byte[] buffer, int offset, int length) throws IOException {
      return this.mode == 0 ? this.plainStream.read(buffer, offset, length) : this.decodingStream.read(buffer, offset, length);
   }

   /**
    * Closes the source only if closeSource is set; an IO failure is rethrown unchecked as
    * CodecException.
    */
   public void close() {
      if (this.closeSource) {
         try {
            this.source.close();
         } catch (IOException e) {
            throw new CodecException(e);
         }
      }

   }
}

/*
 * Reads from a source either unchanged or through a decoder, chosen once by mode at construction.
 * Only the matching wrapper is created, so the other one stays null. close affects only the
 * source, and only when closeSource is set.
 */
package BriteTix;

import java.io.IOException;
import java.io.InputStream;

public class SwitchingInputStream extends InputStream {
   private InputStream source;
   private int mode;
   private PassThroughInputStream plainStream;
   private DecodingInputStream decodingStream;
   private boolean closeSource;

   /**
    * Mode 0 copies the source; any other mode decodes it as a chunked LZMA stream with a dictionary
    * of dictSize bytes.
    */
   public SwitchingInputStream(InputStream source, int mode, int dictSize, boolean closeSource) {
      this.source = source;
      this.mode = mode;
      this.closeSource = closeSource;
      if (mode == 0) {
         this.plainStream = new PassThroughInputStream(source);
      } else {
         this.decodingStream = new DecodingInputStream(source, dictSize);
      }
   }

   public int read() throws IOException {
      return this.mode == 0 ? this.plainStream.read() : this.decodingStream.read();
   }

   public int read(byte[] buffer, int offset, int length) throws IOException {
      return this.mode == 0 ? this.plainStream.read(buffer, offset, length) : this.decodingStream.read(buffer, offset, length);
   }

   public void close() {
      if (this.closeSource) {
         try {
            this.source.close();
         } catch (IOException e) {
            // close declares no IOException, so the failure is rethrown wrapped in CodecException.
            throw new CodecException(e);
         }
      }

   }
}

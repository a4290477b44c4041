/*
 * Holds the mutable settings, counters, buffers and attached streams for one stream, plus two
 * queues: ids in arrival order and packets placed by QueueUtil.insert. Additions and removals on
 * the queues synchronize on the instance, while hasId, firstId, firstPacket, idCount and
 * packetCount do not. close flushes the output and, when closeOnRelease is set, closes the output
 * and input, ignoring IOExceptions. It then detaches both, so a second close does nothing.
 */
package BriteTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

class StreamState {
   public int state = 0;
   public int mode = 0;
   public String name = "";
   public String path = "";
   public byte[] buffer = null;
   public int flags = 0;
   public long offset = 0L;
   public long length = 0L;
   public long position = 0L;
   public long total = 0L;
   public int count = 0;
   public int index = 0;
   public byte[] data = null;
   public boolean closeOnRelease = true;
   public boolean finished = false;
   public boolean started = false;
   public boolean enabled = true;
   public boolean compressed = false;
   public boolean encrypted = false;
   public boolean aborted = false;
   public boolean pending = false;
   public boolean verbose = false;
   public int retries = 3;
   public int attempts = 0;
   public int blockSize = 8;
   public int level = 0;
   public int status = 0;
   public int errorCode = 0;
   public long startTime = 0L;
   public long endTime = 0L;
   public String sourceName = "";
   public String targetName = "";
   public String charset = "";
   public String contentType = "";
   public String statusText = "";
   public String description = "";
   public OutputStream output = null;
   public InputStream input = null;
   public byte[] header = null;
   public byte[] payload = null;
   public byte[] trailer = null;
   public PacketHandler handler = null;
   public PacketChannel channel = null;
   public Vector messages = new Vector();
   public CodecException error = null;
   private Vector idQueue = new Vector();
   private Vector packetQueue = new Vector();

   public boolean hasId(int id) {
      // The int is boxed, so the Vector compares by Integer value.
      return this.idQueue.contains(id);
   }

   public void addPacket(Packet packet) {
      synchronized (this) {
         QueueUtil.insert(packet, this.packetQueue);
      }
   }

   public Packet firstPacket() {
      // Throws ArrayIndexOutOfBoundsException on an empty queue; callers check packetCount first.
      return (Packet)this.packetQueue.elementAt(0);
   }

   public void removeFirstPacket() {
      synchronized (this) {
         this.packetQueue.removeElementAt(0);
      }
   }

   public int packetCount() {
      return this.packetQueue.size();
   }

   public void addId(int id) {
      synchronized (this) {
         this.idQueue.addElement(id);
      }
   }

   public int firstId() {
      // Same empty-queue behaviour as firstPacket; the stored Integer is unboxed.
      return (Integer)this.idQueue.elementAt(0);
   }

   public void removeFirstId() {
      synchronized (this) {
         this.idQueue.removeElementAt(0);
      }
   }

   public int idCount() {
      return this.idQueue.size();
   }

   public void close() {
      if (this.output != null) {
         try {
            // The flush runs even when closeOnRelease is false, so buffered bytes reach a stream
            // that is left open.
            this.output.flush();
         } catch (IOException ignored) {
         }

         if (this.closeOnRelease) {
            try {
               this.output.close();
            } catch (IOException ignored) {
            }
         }

         // Cleared so a later close skips this stream instead of closing it twice.
         this.output = null;
      }

      if (this.input != null) {
         if (this.closeOnRelease) {
            try {
               this.input.close();
            } catch (IOException ignored) {
            }
         }

         this.input = null;
      }

   }
}

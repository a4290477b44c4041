/*
 * Caches responses under a key derived from the request bytes, and every map access holds one
 * shared lock. put adds or replaces an entry and evicts once the map holds more than 200. get
 * stores null over an entry that is no longer valid and returns null for it.
 */
package BriteTix;

import java.util.Hashtable;
import java.util.Vector;

public class ResponseCache {
   private Hashtable entries = new Hashtable();
   private Object lock = new Object();
   private int maxSize = 200;

   public void put(CachedResponse response) {
      synchronized(this.lock) {
         MapUtil.put(this.entries, response.getKey(), response);
         if (MapUtil.size(this.entries) > this.maxSize) {
            this.evict();
         }

      }
   }

   public CachedResponse get(byte[] request) {
      CachedResponse cached = null;
      synchronized(this.lock) {
         String key = CachedResponse.keyFor(request);
         cached = (CachedResponse)MapUtil.get(this.entries, key);
         // An expired hit is cleared at lookup time, so the caller never receives an invalid
         // response.
         if (cached != null && !cached.isValid()) {
            MapUtil.put(this.entries, key, null);
            cached = null;
         }

         return cached;
      }
   }

   // drops every expired entry plus the one picked as oldest
   private void evict() {
      KeyEnumerator keys = MapUtil.keys(this.entries);
      Vector expired = new Vector();
      CachedResponse oldest = null;

      while(keys.hasNext()) {
         String key = (String)keys.next();
         CachedResponse candidate = (CachedResponse)MapUtil.get(this.entries, key);
         if (candidate != null) {
            if (!candidate.isValid()) {
               expired.add(key);
            }

            if (candidate.isOlderThan(oldest)) {
               oldest = candidate;
            }
         }
      }

      // Entries are cleared only after the scan finishes, so the key enumeration never sees the
      // map change during the loop.
      if (oldest != null) {
         MapUtil.put(this.entries, oldest.getKey(), null);
      }

      for(int i = 0; i < expired.size(); ++i) {
         MapUtil.put(this.entries, (String)expired.get(i), null);
      }

   }
}

/*
 * Finds earlier copies of the bytes at the current window position for a dictionary compressor. It
 * uses a hash cache with short, long and main tables, plus a cyclic chain array that links each
 * position to the previous position with the same main-table entry. findMatches and skip both
 * advance one byte through movePos and then insert the current position into the tables and the
 * chain; findMatches also reports matches in strictly increasing length. Position, chainIndex and
 * chain slots are shared state, so each input byte must go through exactly one of these two
 * methods.
 */
package BriteTix;

final class BinaryTreeMatchFinder extends MatchFinder {
   private final IntHashCache hash;
   private final int[] chain;
   private final MatchList matches;
   private final int maxDepth;
   private final int chainSize;
   private int chainIndex;
   private int position;

   BinaryTreeMatchFinder(int windowSize, int beforeSize, int afterSize, int niceLength, int maxLength, int depth) {
      super(windowSize, beforeSize, afterSize, niceLength, maxLength);
      this.chainIndex = -1;
      this.hash = new IntHashCache(windowSize);
      // Any stored position whose distance from the current one reaches chainSize is treated as
      // outside the window by the checks in findMatches.
      this.chainSize = windowSize + 1;
      this.chain = new int[this.chainSize];
      // Starting at chainSize makes an untouched zero table entry give distance chainSize, which
      // fails every dist < chainSize test, so it is never taken as a candidate.
      this.position = this.chainSize;
      this.matches = new MatchList(niceLength - 1);
      // With no explicit depth the chain walk is bounded by niceLength; for example niceLength 64
      // gives 4 + 16 = 20 steps.
      this.maxDepth = depth > 0 ? depth : 4 + niceLength / 4;
   }

   private int movePos() {
      // A zero return means no byte was available, so position and chainIndex stay put and the
      // caller must not insert anything.
      int avail = this.moveLookahead(4, 4);
      if (avail != 0) {
         ++this.position;
         if (this.position == Integer.MAX_VALUE) {
            // rebase all stored positions before the counter overflows
            int offset = Integer.MAX_VALUE - this.chainSize;
            // The same offset is subtracted from the tables, the chain and position, so distances
            // are unchanged; afterwards position equals chainSize again.
            this.hash.fillTables(offset);
            normalize(this.chain, offset);
            this.position -= offset;
         }

         // chainIndex starts at -1, so the first move uses slot 0; it then wraps to stay in step
         // with position modulo chainSize.
         ++this.chainIndex;
         if (this.chainIndex == this.chainSize) {
            this.chainIndex = 0;
         }
      }

      return avail;
   }

   @Override
   public MatchList findMatches() {
      this.matches.count = 0;
      int maxLen = this.matchMaxLen;
      int niceLen = this.depthLimit;
      int len = this.movePos();
      // Near the end of the input both limits shrink to the bytes available, so byte comparisons
      // never run past the data.
      if (len < maxLen) {
         if (len == 0) {
            return this.matches;
         }

         maxLen = len;
         if (niceLen > len) {
            niceLen = len;
         }
      }

      this.hash.computeIndices(this.buf, this.cyclicPos);
      // Both distances are read before putValue overwrites the tables with the current position.
      int dist = this.position - this.hash.getFromShortTable();
      int dist2 = this.position - this.hash.getFromLongTable();
      int head = this.hash.getFromMainTable();
      this.hash.putValue(this.position);
      // Links this position to the previous head, forming the chain the loop below walks.
      this.chain[this.chainIndex] = head;
      len = 0;
      // Distances are stored minus one; a match one byte back is recorded as 0.
      if (dist < this.chainSize && this.buf[this.cyclicPos - dist] == this.buf[this.cyclicPos]) {
         len = 2;
         this.matches.lengths[0] = 2;
         this.matches.distances[0] = dist - 1;
         this.matches.count = 1;
      }

      // The long-table candidate is checked only when it differs from the short one, which avoids
      // a duplicate entry. When it matches it becomes the match to extend, and its length is
      // filled in after the extension loop.
      if (dist != dist2 && dist2 < this.chainSize && this.buf[this.cyclicPos - dist2] == this.buf[this.cyclicPos]) {
         len = 3;
         this.matches.distances[this.matches.count++] = dist2 - 1;
         dist = dist2;
      }

      if (this.matches.count > 0) {
         // Extends the last recorded candidate byte by byte, up to maxLen.
         while(len < maxLen && this.buf[this.cyclicPos + len - dist] == this.buf[this.cyclicPos + len]) {
            ++len;
         }

         this.matches.lengths[this.matches.count - 1] = len;
         if (len >= niceLen) {
            return this.matches;
         }
      }

      // Chain candidates must beat at least 3 bytes, since shorter matches are already covered by
      // the two table lookups.
      if (len < 3) {
         len = 3;
      }

      // follow the hash chain looking for longer matches
      for(int depth = this.maxDepth; this.position - head < this.chainSize && depth-- != 0; head = this.chain[this.chainIndex - dist + (this.position - head > this.chainIndex ? this.chainSize : 0)]) {
         // The byte at offset len is tested first because a longer match must agree there. The
         // next head comes from slot chainIndex - dist, wrapped by chainSize; for example
         // chainIndex 2, dist 5 and chainSize 100 give slot 97.
         if (this.buf[this.cyclicPos + len - (dist = this.position - head)] == this.buf[this.cyclicPos + len] && this.buf[this.cyclicPos - dist] == this.buf[this.cyclicPos]) {
            int matchLen = 0;

            // Byte 0 was already checked, so counting starts at 1.
            while(++matchLen < maxLen && this.buf[this.cyclicPos + matchLen - dist] == this.buf[this.cyclicPos + matchLen]) {
            }

            // Only strictly longer matches are added, so the reported lengths increase along the
            // list.
            if (matchLen > len) {
               len = matchLen;
               this.matches.lengths[this.matches.count] = matchLen;
               this.matches.distances[this.matches.count] = dist - 1;
               ++this.matches.count;
               if (matchLen >= niceLen) {
                  return this.matches;
               }
            }
         }
      }

      return this.matches;
   }

   @Override
   public void skip(int count) {
      assert count >= 0;

      // Inserts each position without searching, keeping the tables and the chain consistent for
      // later findMatches calls.
      while(count-- > 0) {
         if (this.movePos() != 0) {
            this.hash.computeIndices(this.buf, this.cyclicPos);
            this.chain[this.chainIndex] = this.hash.getFromMainTable();
            this.hash.putValue(this.position);
         }
      }

   }
}

package BriteTix;

/**
 * Keeps three int hash tables: 1024 entries, 65536 entries, and a main table sized from the
 * constructor argument. computeIndices hashes four bytes at a position and stores one index per
 * table in shared fields. The getters and putValue then all use those same slots, so
 * computeIndices must run for the current position before any get or put. fillTables passes each
 * table to MatchFinder.normalize with the given value.
 */
final class IntHashCache extends ByteHashBase {

    private final int mask;
    private final int[] shortTable = new int[1024];
    private final int[] longTable = new int[65536];
    private final int[] mainTable;
    private int index1 = 0;
    private int index2 = 0;
    private int index3 = 0;

    /**
     * Examples: 100000 gives 65536, the smallest result, and 1048576 gives 524288; the 0xFFFF step
     * sets the 65536 floor.
     */
    static int tableSizeFor(int size) {
        int n = size - 1;
        n |= n >>> 1;
        n |= n >>> 2;
        n |= n >>> 4;
        n = (n | (n >>> 8)) >>> 1 | 0xFFFF;
        if (n > 16777216) {
            n >>>= 1;
        }
        return n + 1;
    }

    IntHashCache(int hashtableSize_x) {
        mainTable = new int[tableSizeFor(hashtableSize_x)];
        mask = mainTable.length - 1;
    }

    /**
     * The array needs at least positionMod8 + 4 bytes.
     */
    void computeIndices(byte[] in, int positionMod8) {
        // The first byte goes through byteHashes and is XORed with the second; the low 10 bits
        // index the 1024-entry table.
        int hash_x = byteHashes[in[positionMod8] & 0xFF] ^ (in[positionMod8 + 1] & 0xFF);
        index1 = hash_x & 0x3FF;
        int hash_x2 = hash_x ^ ((in[positionMod8 + 2] & 0xFF) << 8);
        // Folding the third byte into bits 8 to 15 gives the 16-bit index for the 65536-entry
        // table.
        index2 = hash_x2 & 0xFFFF;
        // The hashed fourth byte, shifted left by 5, is mixed in, and the result is masked with
        // the main table length minus one.
        index3 = (hash_x2 ^ (byteHashes[in[positionMod8 + 3] & 0xFF] << 5)) & mask;
    }

    int getFromShortTable() {
        return shortTable[index1];
    }

    int getFromLongTable() {
        return longTable[index2];
    }

    int getFromMainTable() {
        return mainTable[index3];
    }

    void putValue(int value_x) {
        shortTable[index1] = value_x;
        longTable[index2] = value_x;
        mainTable[index3] = value_x;
    }

    void fillTables(int value_x) {
        MatchFinder.normalize(shortTable, value_x);
        MatchFinder.normalize(longTable, value_x);
        MatchFinder.normalize(mainTable, value_x);
    }
}

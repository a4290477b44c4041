package BriteTix;

/**
 * Base of the match finders' hash tables; bytes are spread over the hash with the CRC-32 table.
 */
abstract class ByteHashBase {
    static final int[] byteHashes = Crc32.CRC_TABLE;
}

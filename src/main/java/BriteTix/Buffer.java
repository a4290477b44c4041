package BriteTix;

/**
 * One of the byte buffers a codec run holds.
 */
public class Buffer extends ByteList {
}

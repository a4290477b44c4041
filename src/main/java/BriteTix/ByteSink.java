package BriteTix;

/**
 * Destination that accepts a slice of a byte array and can be flushed.
 */
public interface ByteSink {

    public void write(byte[] data, int offset, int len);

    public void flush();
}

package BriteTix;

/**
 * Base of the holders whose result is built up in text buffers (QuadBuffer).
 */
public abstract class BufferedResult {
}

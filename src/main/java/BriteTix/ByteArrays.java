package BriteTix;

/** Helpers over byte arrays. */
class ByteArrays {
    /** Copies the bytes of source into the start of target. */
    static void copy(byte[] source, byte[] target) {
        System.arraycopy(source, 0, target, 0, source.length);
    }
}

package BriteTix;

/** Part of the engine context a RequestContext gives (see RequestContext). */
public interface StorageArea {
    /** A date as this area stores it; the local evaluation keeps it as it is. */
    default Object toValue(DateTime value) {
        return value;
    }

    default Object convert(DateTime value) {
        return toValue(value);
    }

    /** A pool of buffers of this area for a statement. */
    default BufferPool createBuffer() {
        return new BufferPool();
    }
}

package BriteTix;

/** The buffers of a storage area (StorageArea.createBuffer). */
public class BufferPool {
}

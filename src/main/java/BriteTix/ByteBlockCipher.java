package BriteTix;

/**
 * Block cipher with 8-byte blocks whose key is loaded into four ints.
 * Each block is processed by {@link BlockCipher} with the given
 * feedback bit count and offset.
 */
class ByteBlockCipher extends BlockStream {

    /**
     * Key loaded from the key bytes.
     */
    private int keyState[] = new int[4];

    private int feedbackBits = 32;

    private int feedbackOffset = 0;

    /**
     * Constructs the cipher and loads the key.
     *
     * @param key key bytes
     * @param initialVector vector passed to the base cipher
     * @param dataSize data size passed to the base cipher
     * @param blockSize block size passed to the base cipher
     * @param feedbackBits value passed to each block operation
     * @param feedbackByteOffset offset passed to each block operation
     * @param offset offset passed to the base cipher
     */
    ByteBlockCipher(byte key[], byte initialVector[], int dataSize, int blockSize, int feedbackBits, int feedbackByteOffset, int offset) {
        // The two fixed 8s match the 8-byte blocks this cipher processes.
        super(initialVector, 8, 8, dataSize, blockSize, offset);
        BlockCipher.toIntKey(key, keyState);
        this.feedbackBits = feedbackBits;
        this.feedbackOffset = feedbackByteOffset;
        // Both flags are set only after the key has loaded, so a failing loadKey leaves them
        // unset.
        padInput = true;
        padOutput = true;
    }

    /**
     * Processes the current block with the loaded key.
     *
     * @throws Exception when the block operation fails
     */
    @Override
    protected void processBlock() throws Exception {
        // The block is passed as is, and the same feedback values are used for every block.
        BlockCipher.encipher(block, keyState, feedbackBits, feedbackOffset);
    }
}

package BriteTix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads count bytes of data from index through a block transform: each input block is put in
 * {@link #block}, {@link #processBlock()} turns it into an output block, and the output is read.
 * With padInput a short last block is filled with zeros and processed, without it it is left out;
 * with padOutput the whole output block of that last block is read, without it only as many bytes
 * as it had.
 */
abstract class BlockStream extends InputStream {

    protected final byte[] block;
    protected final int direction;
    protected boolean padInput;
    protected boolean padOutput;

    private final byte[] data;
    private final int inputBlockSize;
    private final int outputBlockSize;
    private final int end;
    private int position;
    private int outputPosition;
    private int outputLength;

    BlockStream(byte[] data, int inputBlockSize, int outputBlockSize, int index, int count, int direction) {
        this.data = data;
        this.inputBlockSize = inputBlockSize;
        this.outputBlockSize = outputBlockSize;
        this.position = index;
        this.end = index + count;
        this.direction = direction;
        this.block = new byte[Math.max(inputBlockSize, outputBlockSize)];
    }

    protected abstract void processBlock() throws Exception;

    @Override
    public int read() throws IOException {
        if (outputPosition == outputLength && !nextBlock()) {
            return -1;
        }
        return block[outputPosition++] & 0xff;
    }

    private boolean nextBlock() throws IOException {
        int n = Math.min(inputBlockSize, end - position);
        if (n <= 0 || (n < inputBlockSize && !padInput)) {
            return false;
        }
        System.arraycopy(data, position, block, 0, n);
        Arrays.fill(block, n, block.length, (byte) 0);
        position += n;
        try {
            processBlock();
        } catch (Exception e) {
            throw new IOException(e);
        }
        outputPosition = 0;
        outputLength = (n < inputBlockSize && !padOutput) ? n : outputBlockSize;
        return true;
    }
}

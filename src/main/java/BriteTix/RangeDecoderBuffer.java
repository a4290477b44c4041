package BriteTix;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Range decoder over one chunk of compressed input, read into a buffer whole before decoding.
 * Probabilities are 11-bit values; 1024 stands for one half.
 */
class RangeDecoderBuffer {
    // The first five bytes of a chunk set up the decoder: a zero byte and the 32-bit code.
    private static final int INIT_SIZE = 5;

    private final byte[] buf;
    private int pos;
    private int range;
    private int code;

    RangeDecoderBuffer(int inputSizeMax) {
        buf = new byte[inputSizeMax - INIT_SIZE];
        pos = buf.length;
    }

    void prepareInputBuffer(DataInputStream in, int len) throws IOException {
        if (len < INIT_SIZE)
            throw new CorruptInputException();
        if (in.readUnsignedByte() != 0x00)
            throw new CorruptInputException();

        code = in.readInt();
        range = 0xFFFFFFFF;

        // The chunk is kept at the end of the buffer, so it is used up when pos reaches the end.
        len -= INIT_SIZE;
        pos = buf.length - len;
        in.readFully(buf, pos, len);
    }

    /** A chunk ends cleanly when all of its bytes were read and the code came down to zero. */
    boolean isFinished() {
        return pos == buf.length && code == 0;
    }

    void normalize() throws IOException {
        if ((range & 0xFF000000) == 0) {
            // Needing a byte past the chunk means the chunk is corrupt.
            if (pos == buf.length)
                throw new CorruptInputException();
            code = (code << 8) | (buf[pos++] & 0xFF);
            range <<= 8;
        }
    }

    int decodeBit(short[] probs, int index) throws IOException {
        normalize();

        int prob = probs[index];
        int bound = (range >>> 11) * prob;

        // Unsigned comparison of code and bound.
        if ((code ^ 0x80000000) < (bound ^ 0x80000000)) {
            range = bound;
            probs[index] = (short) (prob + ((2048 - prob) >>> 5));
            return 0;
        }
        range -= bound;
        code -= bound;
        probs[index] = (short) (prob - (prob >>> 5));
        return 1;
    }

    /** Decodes bits from the top of a tree of probs.length - 1 nodes, e.g. 6 bits for 64 probs. */
    int decodeBitTree(short[] probs) throws IOException {
        int symbol = 1;
        do {
            symbol = (symbol << 1) | decodeBit(probs, symbol);
        } while (symbol < probs.length);
        return symbol - probs.length;
    }

    /** Like decodeBitTree, but the first bit decoded is the lowest bit of the result. */
    int decodeReverseBitTree(short[] probs) throws IOException {
        int symbol = 1;
        int i = 0;
        int result = 0;
        do {
            int bit = decodeBit(probs, symbol);
            symbol = (symbol << 1) | bit;
            result |= bit << i++;
        } while (symbol < probs.length);
        return result;
    }

    /** Decodes count bits with a fixed probability of one half, highest bit first. */
    int decodeDirectBits(int count) throws IOException {
        int result = 0;
        do {
            normalize();
            range >>>= 1;
            int t = (code - range) >>> 31;
            code -= range & (t - 1);
            result = (result << 1) | (1 - t);
        } while (--count != 0);
        return result;
    }
}

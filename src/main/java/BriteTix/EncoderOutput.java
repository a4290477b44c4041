package BriteTix;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Range encoder writing to a stream; the counterpart of RangeDecoderBuffer. Probabilities are
 * 11-bit values; 1024 stands for one half.
 */
public class EncoderOutput {
    private final OutputStream out;
    private long low = 0;
    private int range = 0xFFFFFFFF;
    // The byte held back while a carry may still change it, and how many bytes it stands for
    // (itself and the 0xFF bytes after it).
    private int cacheSize = 1;
    private byte cache = 0;

    public EncoderOutput(OutputStream out) {
        this.out = out;
    }

    /** Writes out what is left of the range; the stream is complete after this. */
    public void finish() throws IOException {
        for (int i = 0; i < 5; ++i)
            shiftLow();
        out.flush();
    }

    private void shiftLow() throws IOException {
        int lowHi = (int) (low >>> 32);

        // A carry out of low (lowHi 1) adds one to the held bytes; they can be written once no
        // later carry can reach them.
        if (lowHi != 0 || low < 0xFF000000L) {
            int temp = cache;
            do {
                out.write(temp + lowHi);
                temp = 0xFF;
            } while (--cacheSize != 0);
            cache = (byte) (low >>> 24);
        }

        ++cacheSize;
        low = (low & 0x00FFFFFF) << 8;
    }

    void encodeBit(short[] probs, int index, int bit) throws IOException {
        int prob = probs[index];
        int bound = (range >>> 11) * prob;

        if (bit == 0) {
            range = bound;
            probs[index] = (short) (prob + ((2048 - prob) >>> 5));
        } else {
            low += bound & 0xFFFFFFFFL;
            range -= bound;
            probs[index] = (short) (prob - (prob >>> 5));
        }

        if ((range & 0xFF000000) == 0) {
            range <<= 8;
            shiftLow();
        }
    }

    /** Encodes the low bits of symbol from the top of a tree of probs.length - 1 nodes. */
    void encodeBitTree(short[] probs, int symbol) throws IOException {
        int index = 1;
        int mask = probs.length;
        do {
            mask >>>= 1;
            int bit = symbol & mask;
            encodeBit(probs, index, bit == 0 ? 0 : 1);
            index <<= 1;
            if (bit != 0)
                index |= 1;
        } while (mask != 1);
    }

    /** Like encodeBitTree, lowest bit first. */
    void encodeReverseBitTree(short[] probs, int symbol) throws IOException {
        int index = 1;
        symbol |= probs.length;
        do {
            int bit = symbol & 1;
            symbol >>>= 1;
            encodeBit(probs, index, bit);
            index = (index << 1) | bit;
        } while (symbol != 1);
    }

    /** Encodes count bits of value with a fixed probability of one half, highest bit first. */
    void encodeDirectBits(int value, int count) throws IOException {
        do {
            range >>>= 1;
            low += range & (0 - ((value >>> --count) & 1));

            if ((range & 0xFF000000) == 0) {
                range <<= 8;
                shiftLow();
            }
        } while (count != 0);
    }
}

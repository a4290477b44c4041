package BriteTix;

import java.io.IOException;

/**
 * Decodes LZMA symbols (literals, matches and repeated matches) from the range decoder into the
 * dictionary until the dictionary's limit is reached.
 *
 * lc is the number of high bits of the previous byte and lp the number of low position bits that
 * select a literal coder; pb is the number of low position bits that select the match and length
 * probabilities.
 */
class LzmaDecoder {
    // States 0-6 follow a literal, 7-11 a match, long repeat or short repeat.
    private static final int STATES = 12;
    private static final int LIT_STATES = 7;
    private static final int POS_STATES_MAX = 1 << 4;
    private static final int MATCH_LEN_MIN = 2;
    // Match lengths 2, 3, 4 and 5 or more use their own distance slot probabilities.
    private static final int DIST_STATES = 4;

    private final DictionaryWindow lz;
    private final RangeDecoderBuffer rc;
    private final int lc;
    private final int literalPosMask;
    private final int posMask;

    private final int[] reps = new int[4];
    private int state;

    private final short[][] isMatch = new short[STATES][POS_STATES_MAX];
    private final short[] isRep = new short[STATES];
    private final short[] isRep0 = new short[STATES];
    private final short[] isRep1 = new short[STATES];
    private final short[] isRep2 = new short[STATES];
    private final short[][] isRep0Long = new short[STATES][POS_STATES_MAX];
    private final short[][] distSlots = new short[DIST_STATES][64];
    // Slots 4-13 code their low distance bits with probabilities, 1 to 5 bits.
    private final short[][] distSpecial = { new short[2], new short[2], new short[4], new short[4],
            new short[8], new short[8], new short[16], new short[16], new short[32], new short[32] };
    private final short[] distAlign = new short[16];
    private final short[][] literals;
    private final LengthDecoder matchLen = new LengthDecoder();
    private final LengthDecoder repLen = new LengthDecoder();

    LzmaDecoder(DictionaryWindow lz, RangeDecoderBuffer rc, int lc, int lp, int pb) {
        this.lz = lz;
        this.rc = rc;
        this.lc = lc;
        this.literalPosMask = (1 << lp) - 1;
        this.posMask = (1 << pb) - 1;
        literals = new short[1 << (lc + lp)][0x300];
        reset();
    }

    void reset() {
        state = 0;
        reps[0] = reps[1] = reps[2] = reps[3] = 0;
        for (int i = 0; i < STATES; ++i) {
            ShortArrays.fillDefaults(isMatch[i]);
            ShortArrays.fillDefaults(isRep0Long[i]);
        }
        ShortArrays.fillDefaults(isRep);
        ShortArrays.fillDefaults(isRep0);
        ShortArrays.fillDefaults(isRep1);
        ShortArrays.fillDefaults(isRep2);
        for (short[] probs : distSlots)
            ShortArrays.fillDefaults(probs);
        for (short[] probs : distSpecial)
            ShortArrays.fillDefaults(probs);
        ShortArrays.fillDefaults(distAlign);
        for (short[] probs : literals)
            ShortArrays.fillDefaults(probs);
        matchLen.reset();
        repLen.reset();
    }

    void decode() throws IOException {
        lz.repeatPending();

        while (lz.hasSpace()) {
            int posState = lz.getPos() & posMask;

            if (rc.decodeBit(isMatch[state], posState) == 0) {
                decodeLiteral();
            } else {
                int len = rc.decodeBit(isRep, state) == 0 ? decodeMatch(posState) : decodeRepMatch(posState);
                // An invalid distance (such as the end marker, which chunked streams do not have)
                // is rejected by repeat.
                lz.repeat(reps[0], len);
            }
        }

        rc.normalize();
    }

    private void decodeLiteral() throws IOException {
        int prevByte = lz.getByte(0);
        short[] probs = literals[((lz.getPos() & literalPosMask) << lc) + (prevByte >>> (8 - lc))];
        int symbol = 1;

        if (state < LIT_STATES) {
            do {
                symbol = (symbol << 1) | rc.decodeBit(probs, symbol);
            } while (symbol < 0x100);
        } else {
            // After a match the byte at the last distance guides the probabilities until the
            // first bit that differs from it.
            int matchByte = lz.getByte(reps[0]);
            int offset = 0x100;
            do {
                matchByte <<= 1;
                int matchBit = matchByte & offset;
                int bit = rc.decodeBit(probs, offset + matchBit + symbol);
                symbol = (symbol << 1) | bit;
                offset &= (0 - bit) ^ ~matchBit;
            } while (symbol < 0x100);
        }

        lz.putByte((byte) symbol);
        state = state < 4 ? 0 : (state < 10 ? state - 3 : state - 6);
    }

    private int decodeMatch(int posState) throws IOException {
        state = state < LIT_STATES ? 7 : 10;
        reps[3] = reps[2];
        reps[2] = reps[1];
        reps[1] = reps[0];

        int len = matchLen.decode(posState);
        int distSlot = rc.decodeBitTree(distSlots[Math.min(len - MATCH_LEN_MIN, DIST_STATES - 1)]);

        // Slots 0-3 are the distance itself; higher slots give the top two bits and the number of
        // bits below them, e.g. slot 9 is 0b11 followed by 3 bits.
        if (distSlot < 4) {
            reps[0] = distSlot;
        } else {
            int limit = (distSlot >>> 1) - 1;
            reps[0] = (2 | (distSlot & 1)) << limit;
            if (distSlot < 14) {
                reps[0] |= rc.decodeReverseBitTree(distSpecial[distSlot - 4]);
            } else {
                reps[0] |= rc.decodeDirectBits(limit - 4) << 4;
                reps[0] |= rc.decodeReverseBitTree(distAlign);
            }
        }
        return len;
    }

    private int decodeRepMatch(int posState) throws IOException {
        if (rc.decodeBit(isRep0, state) == 0) {
            // A short repeat: one byte at the last distance.
            if (rc.decodeBit(isRep0Long[state], posState) == 0) {
                state = state < LIT_STATES ? 9 : 11;
                return 1;
            }
        } else {
            int tmp;
            if (rc.decodeBit(isRep1, state) == 0) {
                tmp = reps[1];
            } else {
                if (rc.decodeBit(isRep2, state) == 0) {
                    tmp = reps[2];
                } else {
                    tmp = reps[3];
                    reps[3] = reps[2];
                }
                reps[2] = reps[1];
            }
            reps[1] = reps[0];
            reps[0] = tmp;
        }

        state = state < LIT_STATES ? 8 : 11;
        return repLen.decode(posState);
    }

    /** Lengths 2-9 (low), 10-17 (mid) per position state, and 18-273 (high). */
    private class LengthDecoder {
        private final short[] choice = new short[2];
        private final short[][] low = new short[POS_STATES_MAX][8];
        private final short[][] mid = new short[POS_STATES_MAX][8];
        private final short[] high = new short[256];

        void reset() {
            ShortArrays.fillDefaults(choice);
            for (int i = 0; i < POS_STATES_MAX; ++i) {
                ShortArrays.fillDefaults(low[i]);
                ShortArrays.fillDefaults(mid[i]);
            }
            ShortArrays.fillDefaults(high);
        }

        int decode(int posState) throws IOException {
            if (rc.decodeBit(choice, 0) == 0)
                return rc.decodeBitTree(low[posState]) + MATCH_LEN_MIN;
            if (rc.decodeBit(choice, 1) == 0)
                return rc.decodeBitTree(mid[posState]) + MATCH_LEN_MIN + 8;
            return rc.decodeBitTree(high) + MATCH_LEN_MIN + 16;
        }
    }
}

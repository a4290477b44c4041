package BriteTix;

import java.io.IOException;

/**
 * LZMA encoder state around a match finder: the probabilities, the state machine and the four
 * repeat distances. A subclass's getOptimum picks each symbol; this class writes it with the range
 * encoder. The output is a raw LZMA stream closed by an end marker, for the properties byte
 * (pb * 5 + lp) * 9 + lc and the given dictionary size.
 *
 * lookAhead is how many positions the match finder is ahead of the symbol being chosen, -1 when
 * the matches of that position are not found yet. matchIndex is what getOptimum chose: -1 for a
 * literal, 0-3 for a repeat distance, or a distance (one less than the real one) plus 4.
 */
abstract class BaseMatchFinder {
    private static final int STATES = 12;
    private static final int LIT_STATES = 7;
    private static final int POS_STATES_MAX = 1 << 4;
    private static final int MATCH_LEN_MIN = 2;
    private static final int DIST_STATES = 4;

    final EncoderOutput rc;
    final MatchFinder matchFinder;
    final int niceLength;
    final int[] reps = new int[4];
    int lookAhead = -1;
    int matchIndex;

    private final int lc;
    private final int literalPosMask;
    private final int posMask;
    private int state = 0;

    private final short[][] isMatch = new short[STATES][POS_STATES_MAX];
    private final short[] isRep = new short[STATES];
    private final short[] isRep0 = new short[STATES];
    private final short[] isRep1 = new short[STATES];
    private final short[] isRep2 = new short[STATES];
    private final short[][] isRep0Long = new short[STATES][POS_STATES_MAX];
    private final short[][] distSlots = new short[DIST_STATES][64];
    private final short[][] distSpecial = { new short[2], new short[2], new short[4], new short[4],
            new short[8], new short[8], new short[16], new short[16], new short[32], new short[32] };
    private final short[] distAlign = new short[16];
    private final short[][] literals;
    private final LengthEncoder matchLen = new LengthEncoder();
    private final LengthEncoder repLen = new LengthEncoder();

    BaseMatchFinder(EncoderOutput rc, MatchFinder matchFinder, int lc, int lp, int pb, int dictSize, int niceLength) {
        this.rc = rc;
        this.matchFinder = matchFinder;
        this.lc = lc;
        this.literalPosMask = (1 << lp) - 1;
        this.posMask = (1 << pb) - 1;
        this.niceLength = niceLength;
        literals = new short[1 << (lc + lp)][0x300];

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
    }

    /** Chooses the next symbol, sets matchIndex and returns its length (1 for a literal). */
    abstract int getOptimum();

    MatchList findMatches() {
        ++lookAhead;
        return matchFinder.findMatches();
    }

    void skip(int len) {
        lookAhead += len;
        matchFinder.skip(len);
    }

    /** Compresses len bytes of in; the last bytes wait for more input or for finish. */
    public void write(byte[] in, int off, int len) throws IOException {
        while (len > 0) {
            int used = matchFinder.fillWindow(in, off, len);
            off += used;
            len -= used;
            encodeSymbols();
        }
    }

    /** Compresses what is left, writes the end marker and flushes the range encoder. */
    public void finish() throws IOException {
        matchFinder.finish();
        encodeSymbols();

        // The end marker is a match of length 2 with distance 0xFFFFFFFF.
        int posState = (matchFinder.getPos() - lookAhead) & posMask;
        rc.encodeBit(isMatch[state], posState, 1);
        rc.encodeBit(isRep, state, 0);
        encodeMatch(-1, MATCH_LEN_MIN, posState);
        rc.finish();
    }

    private void encodeSymbols() throws IOException {
        if (!matchFinder.isStarted()) {
            if (!matchFinder.hasEnoughInput(0))
                return;
            // The first byte has no history to match, so it is a literal.
            skip(1);
            rc.encodeBit(isMatch[state], 0, 0);
            encodeLiteral();
            --lookAhead;
        }

        while (matchFinder.hasEnoughInput(lookAhead + 1)) {
            int len = getOptimum();
            int posState = (matchFinder.getPos() - lookAhead) & posMask;

            if (matchIndex == -1) {
                rc.encodeBit(isMatch[state], posState, 0);
                encodeLiteral();
            } else {
                rc.encodeBit(isMatch[state], posState, 1);
                if (matchIndex < 4) {
                    rc.encodeBit(isRep, state, 1);
                    encodeRepMatch(matchIndex, len, posState);
                } else {
                    rc.encodeBit(isRep, state, 0);
                    encodeMatch(matchIndex - 4, len, posState);
                }
            }
            lookAhead -= len;
        }
    }

    private void encodeLiteral() throws IOException {
        int pos = matchFinder.getPos() - lookAhead;
        int prevByte = pos == 0 ? 0 : matchFinder.getByte(lookAhead + 1);
        short[] probs = literals[((pos & literalPosMask) << lc) + (prevByte >>> (8 - lc))];
        int b = matchFinder.getByte(lookAhead);
        int symbol = 1;

        if (state < LIT_STATES) {
            for (int i = 7; i >= 0; --i) {
                int bit = (b >>> i) & 1;
                rc.encodeBit(probs, symbol, bit);
                symbol = (symbol << 1) | bit;
            }
        } else {
            // The same walk as the decoder's: the byte at the last distance guides the
            // probabilities until the first bit that differs from it.
            int matchByte = matchFinder.getByte(lookAhead + reps[0] + 1);
            int offset = 0x100;
            for (int i = 7; i >= 0; --i) {
                matchByte <<= 1;
                int matchBit = matchByte & offset;
                int bit = (b >>> i) & 1;
                rc.encodeBit(probs, offset + matchBit + symbol, bit);
                symbol = (symbol << 1) | bit;
                offset &= (0 - bit) ^ ~matchBit;
            }
        }

        state = state < 4 ? 0 : (state < 10 ? state - 3 : state - 6);
    }

    private void encodeMatch(int dist, int len, int posState) throws IOException {
        state = state < LIT_STATES ? 7 : 10;
        matchLen.encode(len, posState);

        int distSlot;
        if (dist >= 0 && dist < 4) {
            distSlot = dist;
        } else {
            int n = 31 - Integer.numberOfLeadingZeros(dist);
            distSlot = (n << 1) | ((dist >>> (n - 1)) & 1);
        }
        rc.encodeBitTree(distSlots[Math.min(len - MATCH_LEN_MIN, DIST_STATES - 1)], distSlot);

        if (distSlot >= 4) {
            int footerBits = (distSlot >>> 1) - 1;
            int reduced = dist - ((2 | (distSlot & 1)) << footerBits);
            if (distSlot < 14) {
                rc.encodeReverseBitTree(distSpecial[distSlot - 4], reduced);
            } else {
                rc.encodeDirectBits(reduced >>> 4, footerBits - 4);
                rc.encodeReverseBitTree(distAlign, reduced & 0x0F);
            }
        }

        reps[3] = reps[2];
        reps[2] = reps[1];
        reps[1] = reps[0];
        reps[0] = dist;
    }

    private void encodeRepMatch(int rep, int len, int posState) throws IOException {
        if (rep == 0) {
            rc.encodeBit(isRep0, state, 0);
            rc.encodeBit(isRep0Long[state], posState, len == 1 ? 0 : 1);
        } else {
            int dist = reps[rep];
            rc.encodeBit(isRep0, state, 1);
            if (rep == 1) {
                rc.encodeBit(isRep1, state, 0);
            } else {
                rc.encodeBit(isRep1, state, 1);
                rc.encodeBit(isRep2, state, rep - 2);
                if (rep == 3)
                    reps[3] = reps[2];
                reps[2] = reps[1];
            }
            reps[1] = reps[0];
            reps[0] = dist;
        }

        if (len == 1) {
            state = state < LIT_STATES ? 9 : 11;
        } else {
            repLen.encode(len, posState);
            state = state < LIT_STATES ? 8 : 11;
        }
    }

    /** Lengths 2-9 (low), 10-17 (mid) per position state, and 18-273 (high). */
    private class LengthEncoder {
        private final short[] choice = new short[2];
        private final short[][] low = new short[POS_STATES_MAX][8];
        private final short[][] mid = new short[POS_STATES_MAX][8];
        private final short[] high = new short[256];

        LengthEncoder() {
            ShortArrays.fillDefaults(choice);
            for (int i = 0; i < POS_STATES_MAX; ++i) {
                ShortArrays.fillDefaults(low[i]);
                ShortArrays.fillDefaults(mid[i]);
            }
            ShortArrays.fillDefaults(high);
        }

        void encode(int len, int posState) throws IOException {
            len -= MATCH_LEN_MIN;
            if (len < 8) {
                rc.encodeBit(choice, 0, 0);
                rc.encodeBitTree(low[posState], len);
            } else if (len < 16) {
                rc.encodeBit(choice, 0, 1);
                rc.encodeBit(choice, 1, 0);
                rc.encodeBitTree(mid[posState], len - 8);
            } else {
                rc.encodeBit(choice, 0, 1);
                rc.encodeBit(choice, 1, 1);
                rc.encodeBitTree(high, len - 16);
            }
        }
    }
}

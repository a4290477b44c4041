package BriteTix;

/**
 * ChaCha stream cipher: a 256-bit key, a 64-bit nonce taken from the first 8 bytes of the IV, a
 * 64-bit block counter starting at initialValue, and the given round count (0 means 20). Each
 * 512-bit block of key stream is XORed with the data, so encrypting and decrypting are the same
 * and neither the cipher mode nor the padding changes anything.
 */
class CipherEncryptor implements CryptoTransform {

    private static final int[] SIGMA = {0x61707865, 0x3320646e, 0x79622d32, 0x6b206574};

    private final int[] state = new int[16];
    private final int rounds;
    private final byte[] keyStream = new byte[64];
    private int used = 64;

    CipherEncryptor(byte[] aIv, byte[] aKey, int mode, int padding, long initialValue, int rounds) {
        System.arraycopy(SIGMA, 0, state, 0, 4);
        for (int i = 0; i < 8; i++) {
            state[4 + i] = littleEndian(aKey, i * 4);
        }
        state[12] = (int) initialValue;
        state[13] = (int) (initialValue >>> 32);
        state[14] = littleEndian(aIv, 0);
        state[15] = littleEndian(aIv, 4);
        this.rounds = rounds == 0 ? 20 : rounds;
    }

    @Override
    public int update(byte[] in, int inOff, int len, byte[] out, int outOff) {
        for (int i = 0; i < len; i++) {
            if (used == 64) {
                nextBlock();
            }
            out[outOff + i] = (byte) (in[inOff + i] ^ keyStream[used++]);
        }
        return len;
    }

    @Override
    public byte[] doFinal(byte[] in, int inOff, int len) {
        byte[] out = new byte[len];
        update(in, inOff, len, out, 0);
        return out;
    }

    private void nextBlock() {
        int[] x = state.clone();
        for (int i = 0; i < rounds; i += 2) {
            quarterRound(x, 0, 4, 8, 12);
            quarterRound(x, 1, 5, 9, 13);
            quarterRound(x, 2, 6, 10, 14);
            quarterRound(x, 3, 7, 11, 15);
            quarterRound(x, 0, 5, 10, 15);
            quarterRound(x, 1, 6, 11, 12);
            quarterRound(x, 2, 7, 8, 13);
            quarterRound(x, 3, 4, 9, 14);
        }
        for (int i = 0; i < 16; i++) {
            int v = x[i] + state[i];
            keyStream[i * 4] = (byte) v;
            keyStream[i * 4 + 1] = (byte) (v >>> 8);
            keyStream[i * 4 + 2] = (byte) (v >>> 16);
            keyStream[i * 4 + 3] = (byte) (v >>> 24);
        }
        // The counter is 64 bits across words 12 and 13.
        if (++state[12] == 0) {
            ++state[13];
        }
        used = 0;
    }

    private static void quarterRound(int[] x, int a, int b, int c, int d) {
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
    }

    private static int littleEndian(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }
}

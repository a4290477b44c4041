package BriteTix;

/**
 * XTEA: a 64-bit block, a 128-bit key as four big-endian ints, and the given number of cycles (32
 * in the reference). Mode 0 reads the block as two big-endian ints, as the reference does; any
 * other mode reads them little-endian.
 */
class BlockCipher {

    private static final int DELTA = 0x9E3779B9;

    static void toIntKey(byte[] key, int[] k) {
        for (int i = 0; i < 4; i++) {
            k[i] = getInt(key, i * 4, 0);
        }
    }

    static void encipher(byte[] block, int[] k, int rounds, int mode) {
        int v0 = getInt(block, 0, mode);
        int v1 = getInt(block, 4, mode);
        int sum = 0;
        for (int i = 0; i < rounds; i++) {
            v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
            sum += DELTA;
            v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
        }
        putInt(block, 0, v0, mode);
        putInt(block, 4, v1, mode);
    }

    static void decipher(byte[] block, int[] k, int rounds, int mode) {
        int v0 = getInt(block, 0, mode);
        int v1 = getInt(block, 4, mode);
        int sum = DELTA * rounds;
        for (int i = 0; i < rounds; i++) {
            v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
            sum -= DELTA;
            v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
        }
        putInt(block, 0, v0, mode);
        putInt(block, 4, v1, mode);
    }

    private static int getInt(byte[] b, int off, int mode) {
        int v = (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
        return mode == 0 ? v : Integer.reverseBytes(v);
    }

    private static void putInt(byte[] b, int off, int v, int mode) {
        if (mode != 0) {
            v = Integer.reverseBytes(v);
        }
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}

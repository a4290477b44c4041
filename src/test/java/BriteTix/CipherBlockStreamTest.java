package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class CipherBlockStreamTest {

    private static final HexFormat HEX = HexFormat.of();
    private static final byte[] KEY = HEX.parseHex("000102030405060708090a0b0c0d0e0f");

    @Test
    void matchesTheXteaReferenceVector() throws Exception {
        byte[] plain = HEX.parseHex("4142434445464748");
        assertEquals("497df3d072612cb5", HEX.formatHex(new CipherBlockStream(KEY, plain, 0, 8, 32, 0, 1).readAllBytes()));
        assertEquals("497df3d072612cb5", HEX.formatHex(new ByteBlockCipher(KEY, plain, 0, 8, 32, 0, 1).readAllBytes()));
        byte[] cipher = HEX.parseHex("497df3d072612cb5");
        assertArrayEquals(plain, new CipherBlockStream(KEY, cipher, 0, 8, 32, 0, 3).readAllBytes());
    }

    @Test
    void roundTripPadsTheLastBlockWithZeros() throws Exception {
        byte[] data = "xx thirteen bytes xx".getBytes();
        for (int mode : new int[]{0, 1}) {
            byte[] encrypted = new CipherBlockStream(KEY, data, 2, 13, 32, mode, 1).readAllBytes();
            assertEquals(16, encrypted.length);
            byte[] decrypted = new CipherBlockStream(KEY, encrypted, 0, 16, 32, mode, 4).readAllBytes();
            assertArrayEquals(Arrays.copyOf(Arrays.copyOfRange(data, 2, 15), 16), decrypted, "mode " + mode);
        }
    }
}

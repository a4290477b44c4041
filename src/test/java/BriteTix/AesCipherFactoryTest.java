package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class AesCipherFactoryTest {

    private static final HexFormat HEX = HexFormat.of();

    @Test
    void cbcEncryptsAndDecryptsBackForEachKeySize() throws Exception {
        byte[] plain = CryptoRandom.nextBytes(64);
        for (int bits : new int[]{128, 192, 256}) {
            AesCipherFactory aes = new AesCipherFactory();
            aes.setKey(CryptoRandom.nextBytes(bits / 8));
            byte[] encrypted = aes.createEncryptor().doFinal(plain, 0, plain.length);
            assertFalse(java.util.Arrays.equals(plain, encrypted), bits + " bits");
            assertArrayEquals(plain, aes.createDecryptor().doFinal(encrypted, 0, encrypted.length), bits + " bits");
        }
    }

    @Test
    void cbcMatchesTheNistVectorWithKeyAndIvInTheirPlaces() throws Exception {
        // SP 800-38A F.2.1, CBC-AES128, first block.
        AesCipherFactory aes = new AesCipherFactory();
        aes.setKey(HEX.parseHex("2b7e151628aed2a6abf7158809cf4f3c"));
        aes.setIv(HEX.parseHex("000102030405060708090a0b0c0d0e0f"));
        byte[] plain = HEX.parseHex("6bc1bee22e409f96e93d7e117393172a");
        assertEquals("7649abac8119b246cee98e9b12e9197d", HEX.formatHex(aes.createEncryptor().doFinal(plain, 0, 16)));
    }

    @Test
    void keyOfWrongSizeIsRefused() {
        AesCipherFactory aes = new AesCipherFactory();
        assertThrows(CipherException.class, () -> aes.setKey(new byte[20]));
        assertThrows(CipherException.class, () -> aes.setKey(new byte[40]));
    }

    @Test
    void withoutPaddingAPartialBlockIsRefused() throws Exception {
        AesCipherFactory aes = new AesCipherFactory();
        assertThrows(CipherException.class, () -> aes.createEncryptor().doFinal(new byte[20], 0, 20));
    }

    @Test
    void streamModeUsesTheKeyAndTakesAnyLength() throws Exception {
        AesCipherFactory aes = new AesCipherFactory();
        CryptoFactory.setMode(aes, 7);
        byte[] plain = "not a multiple of sixteen".getBytes();
        byte[] encrypted = aes.createEncryptor().doFinal(plain, 0, plain.length);
        assertArrayEquals(plain, aes.createDecryptor().doFinal(encrypted, 0, encrypted.length));
        aes.setKey(CryptoRandom.nextBytes(32));
        assertFalse(java.util.Arrays.equals(plain, aes.createDecryptor().doFinal(encrypted, 0, encrypted.length)));
    }
}

package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class CipherSpecTest {

    private static final HexFormat HEX = HexFormat.of();

    private static byte[] keyStream(CipherSpec spec, int length) throws Exception {
        return spec.createEncryptor().doFinal(new byte[length], 0, length);
    }

    @Test
    void encryptsAndDecryptsBack() throws Exception {
        CipherSpec spec = new CipherSpec();
        byte[] plain = "a message longer than one 64-byte block of ChaCha key stream, to cross into the next".getBytes();
        byte[] encrypted = spec.createEncryptor().doFinal(plain, 0, plain.length);
        assertFalse(Arrays.equals(plain, encrypted));
        assertArrayEquals(plain, spec.createDecryptor().doFinal(encrypted, 0, encrypted.length));
    }

    @Test
    void matchesTheRfc8439EncryptionVector() throws Exception {
        // RFC 8439 2.4.2: key 00..1f, nonce 00000000 0000004a 00000000, counter 1.
        CipherSpec spec = new CipherSpec();
        byte[] key = new byte[32];
        for (int i = 0; i < 32; i++) {
            key[i] = (byte) i;
        }
        spec.setKey(key);
        spec.setIv(HEX.parseHex("0000004a00000000"));
        spec.setInitialValue(1);
        byte[] plain = ("Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future,"
            + " sunscreen would be it.").getBytes(StandardCharsets.US_ASCII);
        assertEquals("6e2e359a2568f98041ba0728dd0d6981e97e7aec1d4360c20a27afccfd9fae0bf91b65c5524733ab8f593dabcd62b357"
            + "1639d624e65152ab8f530c359f0861d807ca0dbf500d6a6156a38e088a22b65e52bc514d16ccf806818ce91ab77937365af9"
            + "0bbf74a35be6b40b8eedf2785e42874d", HEX.formatHex(spec.createEncryptor().doFinal(plain, 0, plain.length)));
    }

    @Test
    void roundCountDefaultsToTwentyAndIsHonoured() throws Exception {
        CipherSpec spec = new CipherSpec();
        spec.setKey(new byte[32]);
        spec.setIv(new byte[8]);
        assertEquals("76b8e0ada0f13d90405d6ae55386bd28", HEX.formatHex(keyStream(spec, 16)));
        spec.setRounds(8);
        assertEquals("3e00ef2f895f40d67f5bb8e81f09a5a1", HEX.formatHex(keyStream(spec, 16)));
    }

    @Test
    void counterCarriesIntoItsHighWord() throws Exception {
        CipherSpec spec = new CipherSpec();
        spec.setKey(CryptoRandom.nextBytes(32));
        spec.setIv(CryptoRandom.nextBytes(8));
        spec.setInitialValue(0xFFFFFFFFL);
        byte[] second = Arrays.copyOfRange(keyStream(spec, 128), 64, 128);
        spec.setInitialValue(0x100000000L);
        assertArrayEquals(keyStream(spec, 64), second);
    }

    @Test
    void onlyA256BitKeyIsTaken() {
        assertThrows(CryptoException.class, () -> new CipherSpec().setKey(new byte[16]));
    }
}

package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class AesCipherStreamTest {

    // Work factor 4, a 4-byte salt and an 8-byte IV: (0xC0 | 4), then (3 << 4 | 7).
    private static final byte[] HEADER = {(byte) 0xC4, 0x37, 1, 2, 3, 4, 11, 12, 13, 14, 15, 16, 17, 18};

    private static byte[] run(boolean encrypt, String password, byte[] data) throws Exception {
        AesCipherStream stream = new AesCipherStream(encrypt);
        stream.readHeader(HEADER);
        stream.setPassphrase(password);
        stream.derivePasswordHash();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        stream.addInput(new ByteArrayInputStream(data));
        stream.addOutput(out);
        stream.transform();
        return out.toByteArray();
    }

    @Test
    void dataEncryptedWithPasswordAndHeaderDecodesBack() throws Exception {
        byte[] plain = "Seven archive bytes, padded to whole 16-byte blocks.".getBytes(StandardCharsets.US_ASCII);
        plain = Arrays.copyOf(plain, 64);
        byte[] encrypted = run(true, "secret", plain);
        assertEquals(64, encrypted.length);
        assertArrayEquals(plain, run(false, "secret", encrypted));
        assertFalse(Arrays.equals(plain, run(false, "Secret", encrypted)));
    }

    @Test
    void keyIsSha256OfSaltPasswordAndCounterAndIvComesFromHeader() throws Exception {
        // The 7z scheme: SHA-256 over 2^4 rounds of salt, UTF-16LE password and a 64-bit counter.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] password = "pw".getBytes(StandardCharsets.UTF_16LE);
        byte[] counter = new byte[8];
        for (long round = 0; round < 16; round++) {
            sha.update(HEADER, 2, 4);
            sha.update(password);
            counter[0] = (byte) round;
            sha.update(counter);
        }
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha.digest(), "AES"),
            new IvParameterSpec(Arrays.copyOf(Arrays.copyOfRange(HEADER, 6, 14), 16)));
        byte[] plain = new byte[32];
        assertArrayEquals(aes.doFinal(plain), run(true, "pw", plain));
    }
}

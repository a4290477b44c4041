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

    private static byte[] run(byte[] header, boolean encrypt, String password, byte[] data) throws Exception {
        AesCipherStream stream = new AesCipherStream(encrypt);
        stream.readHeader(header);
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
        byte[] encrypted = run(HEADER, true, "secret", plain);
        assertEquals(64, encrypted.length);
        assertArrayEquals(plain, run(HEADER, false, "secret", encrypted));
        assertFalse(Arrays.equals(plain, run(HEADER, false, "Secret", encrypted)));
    }

    @Test
    void keyIsSha256OfSaltPasswordAndCounterAndIvComesFromHeader() throws Exception {
        assertEquals7z(HEADER, 16, 4);
        // work factor 10, a 16-byte salt and a 16-byte IV: (0xC0 | 10), then (15 << 4 | 15)
        byte[] wide = new byte[34];
        for (int i = 0; i < wide.length; i++) {
            wide[i] = (byte) (0xCA + 53 * i);
        }
        wide[1] = (byte) 0xFF;
        assertEquals7z(wide, 1024, 16);
    }

    // The 7z scheme: SHA-256 over 2^wf rounds of salt, UTF-16LE password and a 64-bit counter.
    private static void assertEquals7z(byte[] header, int rounds, int saltLength) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] password = "pw".getBytes(StandardCharsets.UTF_16LE);
        byte[] counter = new byte[8];
        for (long round = 0; round < rounds; round++) {
            sha.update(header, 2, saltLength);
            sha.update(password);
            counter[0] = (byte) round;
            counter[1] = (byte) (round >> 8);
            sha.update(counter);
        }
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha.digest(), "AES"),
            new IvParameterSpec(Arrays.copyOf(Arrays.copyOfRange(header, 2 + saltLength, header.length), 16)));
        byte[] plain = new byte[32];
        assertArrayEquals(aes.doFinal(plain), run(header, true, "pw", plain));
    }
}

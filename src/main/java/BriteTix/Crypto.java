package BriteTix;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES encryption of a text with a Base64 key (of 16, 24 or 32 bytes). */
public class Crypto {
    public static byte[] encrypt(String base64Key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(base64Key), "AES"));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }
}

package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Pkcs12KeyDerivationTest {

    private static final HexFormat HEX = HexFormat.of();

    private static Pkcs12KeyDerivation kdf(String password, String salt) {
        Pkcs12KeyDerivation kdf = new Pkcs12KeyDerivation();
        kdf.setAlgorithm("SHA1");
        kdf.setPassword(password);
        kdf.setSalt(HEX.parseHex(salt));
        return kdf;
    }

    @Test
    void keyIvAndMacMatchThePkcs12TestValues() throws Exception {
        assertEquals("8aaae6297b6cb04642ab5b077851284eb7128f1a2a7fbca3",
            HEX.formatHex(kdf("smeg", "0a58cf64530d823f").deriveKey(1, 24)));
        assertEquals("79993dfe048d3b76", HEX.formatHex(kdf("smeg", "0a58cf64530d823f").deriveIv(1, 8)));
        assertEquals("ed2034e36328830ff09df1e1a07dd357185dac0d4f9eb3d4",
            HEX.formatHex(kdf("queeg", "05dec959acff72f7").deriveKey(1000, 24)));
        assertEquals("11dedad7758d4860", HEX.formatHex(kdf("queeg", "05dec959acff72f7").deriveIv(1000, 8)));
        assertEquals("8d967d88f6caa9d714800ab3d48051d63f73a312",
            HEX.formatHex(kdf("smeg", "3d83c0e4546ac140").deriveMac(1, 20)));
    }

    @Test
    void sha384AndSha512UseTheir128ByteBlockAsOpensslDoes() throws Exception {
        // openssl kdf -keylen 32 -kdfopt digest:SHA512 -kdfopt hexpass:007100750065006500670000 (queeg, UTF-16BE)
        //   -kdfopt hexsalt:05dec959acff72f7 -kdfopt iter:1000 -kdfopt id:1 PKCS12KDF; then SHA384, -keylen 64
        Pkcs12KeyDerivation kdf = kdf("queeg", "05dec959acff72f7");
        kdf.setAlgorithm("SHA-512");
        assertEquals("48a60029f1245327351b185bfabd92ed3a2115bcd2366d65fb3540d88367cf07",
            HEX.formatHex(kdf.deriveKey(1000, 32)));
        kdf.setAlgorithm("SHA384");
        assertEquals("1e6c40d076cdd4bae3eff3622192695785ee8dbbfbac0176a18df0eb93ca2dc2"
            + "8a412baad4f416fb9a852e25b123808bcdb285f5d1926a6caba86a7a109b227f", HEX.formatHex(kdf.deriveKey(1000, 64)));
    }
}

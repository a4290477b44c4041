package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class JoseHeaderBuilderTest {

    // a JWS/JWE header as a subclass gives it: the algorithm comes first
    static class Header extends JoseHeaderBuilder {
        @Override
        protected void addHeaderParams(Vector v) {
            addHeader(v, "alg", "ES256", 2);
        }
    }

    // test certificates made with keytool (see README); re-encoded as Java writes PEM (CRLF lines)
    static String pem(String name) throws Exception {
        try (InputStream in = JoseHeaderBuilderTest.class.getResourceAsStream("jose/" + name + ".pem")) {
            X509Certificate c = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in);
            return "-----BEGIN CERTIFICATE-----\r\n" + Base64.getMimeEncoder().encodeToString(c.getEncoded())
                + "\r\n-----END CERTIFICATE-----";
        }
    }

    static JsonDocument read(JoseHeaderBuilder h, String json) {
        JsonDocument doc = new JsonDocument(h, h);
        doc.input(json);
        return doc;
    }

    static String at(JsonDocument doc, String path) {
        assertTrue(doc.moveTo(path), path);
        return doc.getCurrentValue();
    }

    @Test
    void jwsHeaderParsesBackToItsValues() throws Exception {
        byte[] der = Base64.getMimeDecoder().decode(pem("leaf").replaceAll("-----[A-Z ]+-----", ""));
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(der);
        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(der);
        Header h = new Header();
        h.setTyp("JWT");
        h.setKid("key \"1\"");
        h.setX5tDecoded(Base64.getEncoder().encodeToString(sha1));
        h.setX5tS256(Base64.getUrlEncoder().withoutPadding().encodeToString(sha256));
        h.setCrit("[\"exp\"]");
        h.addParam("exp", "1700000000", 0);
        h.setJwk("{\"kty\":\"EC\",\"crv\":\"P-256\"}");
        JsonDocument doc = read(h, h.toString());
        assertEquals("ES256", at(doc, "/json/alg"));
        assertEquals("JWT", at(doc, "/json/typ"));
        assertEquals("key \"1\"", at(doc, "/json/kid"));
        assertArrayEquals(sha1, Base64.getUrlDecoder().decode(at(doc, "/json/x5t")));
        assertArrayEquals(sha256, Base64.getUrlDecoder().decode(at(doc, "/json/x5t#S256")));
        assertEquals("exp", at(doc, "/json/crit/[1]"));
        assertEquals("1700000000", at(doc, "/json/exp"));
        assertEquals("P-256", at(doc, "/json/jwk/crv"));
        assertTrue(h.isCritValid());

        // writeTo gives the base64url form, which as a raw header reads back the same JSON
        TextBuffer encoded = new TextBuffer();
        h.writeTo(encoded);
        Header raw = new Header();
        raw.setRaw(encoded.getText());
        assertEquals(h.toString(), raw.toString());
    }

    @Test
    void jweHeaderCarriesIvAndTag() {
        Header h = new Header();
        byte[] iv = {0, 1, 2, (byte)0xfb, (byte)0xff, 5, 6, 7, 8, 9, 10, 11};
        byte[] tag = new byte[16];
        for (int i = 0; i < tag.length; i++) {
            tag[i] = (byte)(200 + i);
        }
        h.setIv(iv);
        h.setTag(tag);
        JsonDocument doc = read(h, h.toString());
        assertArrayEquals(iv, Base64.getUrlDecoder().decode(at(doc, "/json/iv")));
        assertArrayEquals(tag, Base64.getUrlDecoder().decode(at(doc, "/json/tag")));
        assertArrayEquals(iv, h.getIv());
    }

    @Test
    void certChainTravelsInX5cAndVerifiesAgainstItsRootOnly() throws Exception {
        StringList chain = new StringList();
        chain.add(pem("leaf"));
        chain.add(pem("inter"));
        TextBuffer x5c = new TextBuffer();
        JoseHeaderBuilder.writeCertChain(chain, x5c);
        // LF line ends, as openssl writes PEM, give the same x5c
        StringList lf = new StringList();
        lf.add(chain.get(0).replace("\r\n", "\n"));
        lf.add(chain.get(1).replace("\r\n", "\n"));
        TextBuffer x5cLf = new TextBuffer();
        JoseHeaderBuilder.writeCertChain(lf, x5cLf);
        assertEquals(x5c.getText(), x5cLf.getText());
        Header sender = new Header();
        sender.setX5c(x5c.getText());

        Header receiver = new Header();
        JsonDocument doc = read(receiver, sender.toString());
        doc.setCurrentPath("/json/alg");
        receiver.embedCertChain(doc);
        assertEquals("/json/alg", doc.getCurrentPath());
        assertEquals(2, receiver.getCertChain().count());
        CertificateInfo leaf = new CertificateInfo(9, receiver.getCertChain().get(0), "", "*");
        assertEquals("CN=Test Leaf", leaf.getSubject());

        Vector root = new Vector();
        root.add(new CertificateInfo(9, pem("root"), "", "*"));
        JoseHeaderBuilder.verifyCertChain(leaf, receiver.getCertChain(), root, 0);

        receiver.addExtraHeaderValue(pem("other"));
        CodecException e = assertThrows(CodecException.class,
            () -> JoseHeaderBuilder.verifyCertChain(leaf, receiver.getCertChain(), receiver.getExtraHeaders(), 0));
        assertEquals(401, e.getCode());
        assertTrue(e.getMessage().contains("trusted root"), e.getMessage());

        // without the intermediate the leaf does not reach the root
        StringList leafOnly = new StringList();
        leafOnly.add(receiver.getCertChain().get(0));
        assertThrows(CodecException.class, () -> JoseHeaderBuilder.verifyCertChain(leaf, leafOnly, root, 0));
    }

    @Test
    void embedClearsTheOldChainWhenX5cIsMissing() {
        Header h = new Header();
        h.addCertificate("old");
        h.embedCertChain(read(h, "{\"alg\":\"none\"}"));
        assertEquals(0, h.getCertChain().count());
    }

    @Test
    void critNamesMustBeAmongTheCustomParameters() {
        Header h = new Header();
        h.setCrit("[\"exp\",\"b64\"]");
        h.addParam("exp", "1", 0);
        assertFalse(h.isCritValid());
        h.addParam("b64", "false", 0);
        assertTrue(h.isCritValid());

        // a standard parameter does not satisfy crit, and replacing the custom ones drops theirs
        h.setCrit("[\"kid\"]");
        h.setKid("k");
        assertFalse(h.isCritValid());
        Vector custom = new Vector();
        JoseHeaderBuilder.addHeader(custom, "kid", "x", 2);
        h.setCustomParams(custom);
        assertTrue(h.isCritValid());
        h.setCustomParams(new Vector());
        assertFalse(h.isCritValid());
    }

    @Test
    void resetClearsEveryParameterAndTheExtraHeaders() throws Exception {
        Header h = new Header();
        h.setKid("k");
        h.setCrit("[\"x\"]");
        h.addExtraHeaderValue(pem("root"));
        h.reset();
        assertEquals("{\"alg\":\"ES256\"}", h.toString());
        assertTrue(h.isCritValid());
        assertEquals(0, h.getExtraHeaders().size());
    }
}

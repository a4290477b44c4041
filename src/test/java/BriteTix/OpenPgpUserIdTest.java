package BriteTix;

import static BriteTix.Asn1RecordsTest.hex;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OpenPgpUserIdTest {
    static KeyPair keys;
    static byte[] keyBody;
    static final String NOTATION = "0D14 80000000 0003 0001 6E4078 76";
    static final String SUBPACKETS = "0502 65000000  021B03  0509 00015180  0305 0178  0503 00000E10 " + NOTATION;

    @BeforeAll
    static void makeKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        keyBody = cat(hex("04 5F000000 01"), mpi(key.getModulus()), mpi(key.getPublicExponent()));
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    static byte[] number(long value, int count) {
        return Arrays.copyOfRange(BigInteger.valueOf(value).add(BigInteger.ONE.shiftLeft(64)).toByteArray(), 9 - count, 9);
    }

    static byte[] mpi(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes[0] == 0) {
            bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return cat(number(value.bitLength(), 2), bytes);
    }

    /** A version 4 RSA/SHA-256 certification of the user id, signed with the test key. */
    static SignaturePacket certification(String userId, byte[] subpackets) throws Exception {
        byte[] hashed = cat(hex("04 13 01 08"), number(subpackets.length, 2), subpackets);
        byte[] id = userId.getBytes(StandardCharsets.UTF_8);
        byte[] signed = cat(hex("99"), number(keyBody.length, 2), keyBody, hex("B4"), number(id.length, 4), id,
                hashed, hex("04FF"), number(hashed.length, 4));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(signed);
        byte[] body = cat(hashed, hex("0000 ABCD"), mpi(new BigInteger(1, signer.sign())));
        SignaturePacket packet = new SignaturePacket();
        packet.load(body, body.length);
        return packet;
    }

    static UserIdPacket userId(String text, SignaturePacket signature) {
        TextColumn column = new TextColumn();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        column.load(bytes, bytes.length);
        UserIdPacket packet = new UserIdPacket();
        packet.setUserId(column);
        packet.setSignature(signature, 1);
        return packet;
    }

    static String written(java.util.function.Consumer<DataBuffer> write) {
        DataBuffer out = new DataBuffer();
        write.accept(out);
        return Asn1RecordsTest.hex(Arrays.copyOf(out.getBytes(), out.getLength()));
    }

    @Test
    void selfSignedUserIdVerifiesAndReportsItsSubpackets() throws Exception {
        SignaturePacket self = certification("Alice <alice@example.org>", hex(SUBPACKETS));
        UserIdPacket packet = userId("Alice <alice@example.org>", self);
        SignatureVerifier verifier = new SignatureVerifier(keys.getPublic(), keyBody);
        packet.verify(verifier);
        assertEquals("Alice <alice@example.org>", packet.getName());
        assertEquals("65000000", written(packet::writeCreationTime));
        assertEquals("03", written(packet::writeKeyFlags));
        assertEquals("00015180", written(packet::writeExpiry));
        assertEquals("0178", written(packet::writeTrust));
        assertEquals(120, packet.getTrust());
        assertTrue(packet.hasValidity());
        assertEquals(3600, packet.getValidity());

        // the same signature over another user id fails
        UserIdPacket changed = userId("Mallory <alice@example.org>", self);
        CodecException error = assertThrows(CodecException.class, () -> changed.verify(verifier));
        assertEquals(119, error.getCode());

        // certifications follow the self-signature in the order added
        SignaturePacket first = certification("Alice <alice@example.org>", hex("0502 66000000"));
        SignaturePacket second = certification("Alice <alice@example.org>", hex("0502 67000000"));
        packet.addCertification(first, 1);
        packet.addCertification(second, 2);
        Vector collected = new Vector();
        packet.collectSignatures(collected);
        assertEquals(3, collected.size());
        assertEquals(0x66000000L, ((SignaturePacket) collected.get(1)).getCreationTime());
        assertEquals(0x67000000L, ((SignaturePacket) collected.get(2)).getCreationTime());
    }

    @Test
    void twoByteSubpacketLengthIsReadPastItsData() throws Exception {
        String value = "AB".repeat(200);
        // 1 type + 4 flags + 4 lengths + 1 name byte + 200 value bytes = 210 = 2-byte length C0 12
        String bigNotation = "C012 14 00000000 0001 00C8 6E " + value;
        SignaturePacket self = certification("Bob", hex(bigNotation + " 0305 0264"));
        UserIdPacket packet = userId("Bob", self);
        packet.verify(new SignatureVerifier(keys.getPublic(), keyBody));
        assertEquals("0264", written(packet::writeTrust));
    }

    @Test
    void missingSelfSignatureReportsDefaultsAndVerifiesAsNone() {
        UserIdPacket packet = new UserIdPacket();
        assertEquals(0, packet.getSize());
        assertEquals("00000000", written(packet::writeExpiry));
        assertFalse(packet.hasValidity());
        packet.verify(new SignatureVerifier(keys.getPublic(), keyBody));
    }

    @Test
    void typedSubpacketValuesWriteAndReadBack() {
        SageValue time = new SageValue();
        time.setTypedValue(2, 2);
        time.setTime(1700000000123L);
        assertEquals(1700000000123L, time.getTime());

        FastConfig expiry = new FastConfig();
        expiry.setData(hex("FFFFFFFF"), 4);
        assertTrue(expiry.toString().endsWith("Time(seconds): 4294967295"));
        ProcessingException wrongType = assertThrows(ProcessingException.class, expiry::getString);
        assertEquals(111, wrongType.getCode());

        DefaultConfig server = new DefaultConfig();
        server.setData("hkp://keys".getBytes(StandardCharsets.UTF_8), 10);
        assertEquals("hkp://keys", server.getString());

        byte[] notation = Arrays.copyOfRange(hex(NOTATION), 2, hex(NOTATION).length);
        FlagNameValueField field = new FlagNameValueField();
        field.load(notation, notation.length);
        assertEquals(0x80000000, field.getFlags());
        assertEquals("n@x", field.getName());
        assertEquals("v", field.getValue());
        field.markModified();
        assertArrayEquals(notation, Arrays.copyOf(field.getBytes(), field.getLength()));

        FlagNameValueField truncated = new FlagNameValueField();
        truncated.load(notation, 10);
        assertThrows(CodecException.class, truncated::getName);
    }
}

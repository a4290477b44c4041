package BriteTix;

import static BriteTix.Asn1RecordsTest.hex;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ServerHelloTest {
    static final String RANDOM = "11".repeat(32);
    static final String KEY = "22".repeat(32);
    static final String HELLO = "0303 " + RANDOM + " 20" + "33".repeat(32) + " 1301 00"
            + " 003D 002B00020304 0033002400" + "1D0020" + KEY + " 002900020001 002C0005 0003AABBCC";

    @Test
    void serverHelloParsesFromOffsetAndSerializesBackByteForByte() {
        byte[] hello = hex(HELLO);
        byte[] framed = new byte[hello.length + 5];
        System.arraycopy(hello, 0, framed, 3, hello.length);
        int[] offset = {3};
        EntryHeader header = new EntryHeader();
        header.parse(framed, offset);
        assertEquals(3 + hello.length, offset[0]);
        assertArrayEquals(hello, header.serialize());

        assertEquals(0x0303, header.version);
        assertEquals(0x1301, header.count);
        assertEquals(0x0304, header.getLength());
        assertEquals(1, header.getIndex());
        assertEquals(0x1D, header.getOffset());
        assertEquals(0x1D, header.getExtra().group);
        assertArrayEquals(hex(KEY), header.getExtra().keyExchange);
        assertArrayEquals(hex("AABBCC"), header.getBytes());
        assertFalse(header.hasExtension(42));
    }

    @Test
    void missingExtensionsFallBackAndTruncationIsReported() {
        String bare = "0303 " + RANDOM + " 00 1302 00";
        EntryHeader header = new EntryHeader();
        header.parse(hex(bare), new int[] {0});
        assertEquals(0x0303, header.getLength());
        assertEquals(-1, header.getIndex());
        assertNull(header.getExtra());
        assertEquals(0, header.getBytes().length);
        assertArrayEquals(hex(bare), header.serialize());

        byte[] cut = Arrays.copyOf(hex(HELLO), 40);
        assertThrows(CodecException.class, () -> new EntryHeader().parse(cut, new int[] {0}));
        byte[] shortList = hex("0303 " + RANDOM + " 00 1301 00 0010 002B0002");
        assertThrows(CodecException.class, () -> new EntryHeader().parse(shortList, new int[] {0}));
    }

    @Test
    void containerReadsHeaderPropertiesAndWritesTheMessageBack() {
        byte[] bytes = hex("0002 0004 74797065 0005 68656C6C6F 0002 6964 0001 37 0003 010203");
        EncodedContainer container = new EncodedContainer(bytes);
        assertEquals("hello", container.context.properties.get("type"));
        assertArrayEquals(bytes, container.getBytes());

        container.payload.message.header.properties.put("id", "8");
        assertEquals("8", container.context.properties.get("id"));
        assertThrows(CodecException.class, () -> new EncodedContainer(hex("0000 0001 01 FF")));
    }
}

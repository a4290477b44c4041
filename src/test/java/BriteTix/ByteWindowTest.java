package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;
import org.tukaani.xz.LZMA2Options;

class ByteWindowTest {
    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void crc32MatchesTheStandardOne() {
        byte[] data = new byte[10_000];
        new Random(9).nextBytes(data);
        Crc32 crc = new Crc32();
        crc.update(data, 100, 9_000);
        crc.updateByte(data[9_100]);
        CRC32 expected = new CRC32();
        expected.update(data, 100, 9_001);
        assertEquals((int) expected.getValue(), crc.getValue());

        // The check value of "123456789".
        crc.reset();
        crc.update(ascii("123456789"), 0, 9);
        assertEquals(0xCBF43926, crc.getValue());
    }

    @Test
    void slidingWindowWritesCopiesAndReadsBack() {
        SlidingWindow window = new SlidingWindow();
        window.reserve(100);
        assertTrue(window.write(ascii("abcdefghij"), 0, 10));
        // Overlapping copy: distance 2, length 5 repeats "ij".
        assertTrue(window.tryCopyMatch(2, 5));
        // Fast path: distance 8 or more and at most 16 bytes.
        assertTrue(window.tryCopyMatch(15, 4));
        // Fast source copy applies only from distance 21 on.
        assertFalse(window.tryCopyFast(ascii("0123456789ABCDEF"), 0, 20, 3));
        assertTrue(window.tryCopyFast(ascii("0123456789ABCDEF"), 0, 21, 3));

        byte[] out = new byte[64];
        assertEquals(5, window.read(out, 0, 5));
        assertEquals(17, window.available());
        assertEquals(17, window.read(out, 5, 40));
        assertEquals("abcdefghijijiji" + "abcd" + "012", new String(out, 0, 22, StandardCharsets.US_ASCII));
        assertEquals(0, window.available());
    }

    @Test
    void slidingWindowRefusesFarDistancesAndWritesPastTheLimit() {
        SlidingWindow window = new SlidingWindow();
        window.reserve(30);
        window.write(ascii("abcd"), 0, 4);
        assertFalse(window.tryCopyMatch(5, 2));
        assertTrue(window.tryCopyMatch(4, 2));
        assertFalse(window.write(new byte[25], 0, 25));
        // A slow copy that does not fit under the limit is refused too.
        assertFalse(window.tryCopyMatch(1, 30));
        assertTrue(window.tryCopyMatch(1, 24));
        assertEquals(30, window.available());
        assertFalse(window.write(ascii("z"), 0, 1));
    }

    @Test
    void switchingStreamCopiesOrDecodes() throws IOException {
        byte[] data = LzmaTest.sample(20_000, 100, 10);
        LZMA2Options options = new LZMA2Options();
        options.setDictSize(1 << 16);
        SwitchingInputStream decoding = new SwitchingInputStream(
                new ByteArrayInputStream(LzmaTest.lzma2(data, options)), 0x21, 1 << 16, true);
        assertArrayEquals(data, LzmaTest.readAll(decoding, 1000));

        boolean[] closed = { false };
        ByteArrayInputStream source = new ByteArrayInputStream(ascii("plain")) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        SwitchingInputStream plain = new SwitchingInputStream(source, 0, 1 << 16, false);
        assertEquals('p', plain.read());
        assertArrayEquals(ascii("lain"), LzmaTest.readAll(plain, 3));
        plain.close();
        assertFalse(closed[0]);
        new SwitchingInputStream(source, 0, 1 << 16, true).close();
        assertTrue(closed[0]);
    }

    @Test
    void byteAccessorPacksTheLowBytesOnly() {
        ByteAccessor accessor = new UnsafeByteAccessor();
        byte[] buffer = new byte[8];
        accessor.putBytes(0x1122334455667788L, buffer, 2, 3);
        assertArrayEquals(new byte[] { 0, 0, (byte) 0x88, 0x77, 0x66, 0, 0, 0 }, buffer);
        assertEquals(0x667788L, accessor.readLong(buffer, 2, 3));
        accessor.putBytes(-2L, buffer, 0, 8);
        assertEquals(-2L, accessor.readLong(buffer, 0, 8));
    }
}

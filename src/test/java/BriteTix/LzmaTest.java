package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAInputStream;
import org.tukaani.xz.FinishableOutputStream;

class LzmaTest {
    private static final int DICT = 1 << 16;

    /** Text with repeats near and far, then random bytes that an encoder stores uncompressed. */
    static byte[] sample(int textLen, int randomLen, long seed) {
        Random random = new Random(seed);
        String[] words = { "ledger ", "invoice ", "vendor ", "GLACCOUNT ", "amount=", "\n", "2024-01-", "customer " };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (out.size() < textLen)
            out.writeBytes(words[random.nextInt(words.length)].getBytes(StandardCharsets.US_ASCII));
        // Short copies from five recurring distances, so that all four repeat distances are used.
        int[] dists = { 3, 17, 64, 250, 1000 };
        byte[] copies = new byte[textLen / 4];
        for (int at = 0; at < copies.length; at++)
            copies[at] = at < 1000 || random.nextInt(6) == 0 ? (byte) random.nextInt(256)
                    : copies[at - dists[(at / 5 + random.nextInt(2)) % dists.length]];
        out.writeBytes(copies);
        byte[] noise = new byte[randomLen];
        random.nextBytes(noise);
        out.writeBytes(noise);
        return out.toByteArray();
    }

    /** A raw LZMA2 stream made by the reference encoder. */
    static byte[] lzma2(byte[] data, LZMA2Options options) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FinishableOutputStream out = options.getOutputStream(new FinishableWrapperOutputStream(bytes));
        out.write(data);
        out.finish();
        return bytes.toByteArray();
    }

    static byte[] readAll(InputStream in, int step) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[step];
        int n;
        while ((n = in.read(buf, 0, step)) != -1)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    void decodesChunkedStreamsWithEachPropertySet() throws IOException {
        byte[] data = sample(200_000, 70_000, 1);
        LZMA2Options options = new LZMA2Options();
        options.setDictSize(DICT);
        assertArrayEquals(data, readAll(new LzmaInputStream(new ByteArrayInputStream(lzma2(data, options)), DICT), 8192));

        // Other lc/lp/pb, read in pieces small enough to cut matches at the read limit.
        options.setLcLp(0, 2);
        options.setPb(0);
        byte[] small = sample(40_000, 0, 2);
        assertArrayEquals(small, readAll(new LzmaInputStream(new ByteArrayInputStream(lzma2(small, options)), DICT), 7));
    }

    @Test
    void decodesWithPresetDictionary() throws IOException {
        byte[] preset = sample(30_000, 0, 3);
        byte[] data = sample(20_000, 0, 4);
        LZMA2Options options = new LZMA2Options();
        options.setDictSize(DICT);
        options.setPresetDict(preset);
        byte[] stream = lzma2(data, options);

        assertArrayEquals(data, readAll(new LzmaInputStream(new ByteArrayInputStream(stream), DICT, preset), 4096));
        // Without the preset the first chunk does not reset the dictionary, which is corrupt.
        LzmaInputStream without = new LzmaInputStream(new ByteArrayInputStream(stream), DICT);
        assertThrows(CorruptInputException.class, () -> readAll(without, 4096));
        // The failure sticks to the stream.
        assertThrows(CorruptInputException.class, without::read);
    }

    @Test
    void corruptStreamsAreRejected() throws IOException {
        byte[] data = sample(50_000, 0, 5);
        LZMA2Options options = new LZMA2Options();
        options.setDictSize(DICT);
        byte[] stream = lzma2(data, options);

        // A flipped byte inside compressed data breaks the range coder or the chunk end check.
        byte[] flipped = stream.clone();
        flipped[stream.length / 2] ^= 0x55;
        assertThrows(CorruptInputException.class,
                () -> readAll(new LzmaInputStream(new ByteArrayInputStream(flipped), DICT), 4096));

        // One compressed chunk given a byte more than its data needs: the chunk must end with
        // the range decoder's input used up.
        byte[] one = lzma2(sample(1000, 0, 11), options);
        assertEquals(0xE0, one[0] & 0xFF);
        int compressed = ((one[3] & 0xFF) << 8 | (one[4] & 0xFF)) + 1;
        byte[] longer = java.util.Arrays.copyOf(one, one.length + 1);
        longer[3] = (byte) (compressed >>> 8);
        longer[4] = (byte) compressed;
        longer[one.length] = 0x00;
        assertThrows(CorruptInputException.class,
                () -> readAll(new LzmaInputStream(new ByteArrayInputStream(longer), DICT), 4096));

        // Properties above 224, an lc + lp above 4, a chunk continuing without properties, and an
        // unknown control byte.
        byte[][] headers = {
            { (byte) 0xE0, 0, 0, 0, 10, (byte) 225 },
            { (byte) 0xE0, 0, 0, 0, 10, 5 },
            { 0x01, 0, 0, 'a', (byte) 0x80, 0, 0, 0, 10 },
            { 0x01, 0, 0, 'a', 0x03 },
        };
        for (byte[] header : headers)
            assertThrows(CorruptInputException.class,
                    () -> readAll(new LzmaInputStream(new ByteArrayInputStream(header), DICT), 16));

        // Stored chunks are copied as they are; the 0x00 control byte ends the stream.
        byte[] stored = { 0x01, 0, 2, 'a', 'b', 'c', 0x02, 0, 0, 'd', 0x00 };
        assertArrayEquals("abcd".getBytes(StandardCharsets.US_ASCII),
                readAll(new LzmaInputStream(new ByteArrayInputStream(stored), DICT), 2));
    }

    static byte[] encode(byte[] data, int mf, int lc, int lp, int pb, int dictSize, int step) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        LzOptimalParser encoder = new LzOptimalParser(new EncoderOutput(bytes), lc, lp, pb, dictSize, 0, 64, mf, 0);
        for (int off = 0; off < data.length; off += step)
            encoder.write(data, off, Math.min(step, data.length - off));
        encoder.finish();
        return bytes.toByteArray();
    }

    static byte[] decodeLzma(byte[] stream, int lc, int lp, int pb, int dictSize) throws IOException {
        byte props = (byte) ((pb * 5 + lp) * 9 + lc);
        return readAll(new LZMAInputStream(new ByteArrayInputStream(stream), -1, props, dictSize), 8192);
    }

    @Test
    void encoderOutputIsRestoredByAStandardDecoder() throws IOException {
        byte[] data = sample(300_000, 20_000, 6);
        for (int mf : new int[] { 4, 20 }) {
            // A small dictionary keeps the match finder's buffer below the input, so it moves.
            byte[] packed = encode(data, mf, 3, 0, 2, 4096, 100_000);
            assertArrayEquals(data, decodeLzma(packed, 3, 0, 2, 4096), "mf " + mf);
            assertTrue(packed.length < data.length / 3, "mf " + mf + ": " + packed.length);

            byte[] other = sample(30_000, 3_000, 7);
            assertArrayEquals(other, decodeLzma(encode(other, mf, 0, 2, 0, 4096, 333), 0, 2, 0, 4096), "mf " + mf);
        }
        assertArrayEquals(new byte[0], decodeLzma(encode(new byte[0], 4, 3, 0, 2, DICT, 1), 3, 0, 2, DICT));
    }

    @Test
    void matchFindersReportLongerMatchesAtTheirDistances() {
        // "abcdefgh" at 0, "abcdeXYZ" at 8, then "abcdefgh" again at 16.
        byte[] data = "abcdefghabcdeXYZabcdefgh0123".getBytes(StandardCharsets.US_ASCII);
        for (int mf : new int[] { 4, 20 }) {
            MatchFinder finder = MatchFinder.create(4096, 1, 272, 64, 273, mf, 0);
            finder.fillWindow(data, 0, data.length);
            finder.finish();
            finder.skip(16);
            MatchList matches = finder.findMatches();
            // Nearest first: 5 bytes at distance 8, then all 8 at distance 16 (stored one less).
            assertEquals(2, matches.count, "mf " + mf);
            assertArrayEquals(new int[] { 5, 8 }, new int[] { matches.lengths[0], matches.lengths[1] }, "mf " + mf);
            assertArrayEquals(new int[] { 7, 15 }, new int[] { matches.distances[0], matches.distances[1] }, "mf " + mf);
            // Lengths stop at the end of the input.
            finder.skip(7);
            assertEquals(0, finder.findMatches().count, "mf " + mf);
        }
    }

    @Test
    void rangeCoderRoundTripsSkewedBitsAndDirectBits() throws IOException {
        Random random = new Random(8);
        int[] bits = new int[50_000];
        // Long runs of a likely bit push the probabilities to their edge and make carries run
        // through held 0xFF bytes.
        for (int i = 0; i < bits.length; i++)
            bits[i] = (i / 5000) % 2 == 0 ? (random.nextInt(100) == 0 ? 1 : 0) : random.nextInt(2);
        int[] direct = { 0, -1, 0x7FFFFFFF, 0x12345678, 1 };

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        EncoderOutput rc = new EncoderOutput(bytes);
        short[] probs = new short[2];
        ShortArrays.fillDefaults(probs);
        for (int bit : bits)
            rc.encodeBit(probs, 1, bit);
        for (int value : direct)
            rc.encodeDirectBits(value, 32);
        short[] tree = new short[64];
        ShortArrays.fillDefaults(tree);
        rc.encodeBitTree(tree, 45);
        rc.encodeReverseBitTree(tree, 45);
        rc.finish();

        byte[] stream = bytes.toByteArray();
        RangeDecoderBuffer rd = new RangeDecoderBuffer(stream.length);
        rd.prepareInputBuffer(new DataInputStream(new ByteArrayInputStream(stream)), stream.length);
        ShortArrays.fillDefaults(probs);
        for (int i = 0; i < bits.length; i++)
            assertEquals(bits[i], rd.decodeBit(probs, 1), "bit " + i);
        for (int value : direct)
            assertEquals(value, rd.decodeDirectBits(32));
        ShortArrays.fillDefaults(tree);
        assertEquals(45, rd.decodeBitTree(tree));
        assertEquals(45, rd.decodeReverseBitTree(tree));
        rd.normalize();
        assertTrue(rd.isFinished());

        // Reading past the chunk is corrupt input.
        assertThrows(CorruptInputException.class, () -> rd.decodeDirectBits(32));
    }

    @Test
    void dictionaryWindowCutsMatchesAtTheLimitAndRejectsFarDistances() throws IOException {
        DictionaryWindow window = new DictionaryWindow(4096, null);
        window.reset();
        window.setLimit(5);
        window.putByte((byte) 'x');
        window.putByte((byte) 'y');
        assertThrows(CorruptInputException.class, () -> window.repeat(2, 2));
        // Distance 1 (stored as 1) repeats "xy"; only 3 of the 6 bytes fit under the limit.
        window.repeat(1, 6);
        assertTrue(window.hasPending());
        byte[] out = new byte[16];
        assertEquals(5, window.flush(out, 0));
        window.setLimit(100);
        window.repeatPending();
        assertFalse(window.hasPending());
        assertEquals(3, window.flush(out, 5));
        assertEquals("xyxyxyxy", new String(out, 0, 8, StandardCharsets.US_ASCII));
    }
}

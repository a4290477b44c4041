package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Asn1RecordsTest {
    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    static String hex(byte[] b) {
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    static byte[] encode(BaseRecord record) {
        ByteWriter writer = new ByteWriter();
        record.encode(writer);
        return writer.toByteArray();
    }

    static <T extends BaseRecord> T decoded(T record, String bytes) {
        byte[] data = hex(bytes);
        assertEquals(data.length, record.decode(data, 0));
        assertTrue(record.complete);
        return record;
    }

    @Test
    void typesEncodeKnownDerAndDecodeItBack() {
        // UTCTime and GeneralizedTime
        assertEquals("170D3939313233313233353935395A", hex(encode(new Asn1UtcTime("991231235959Z"))));
        assertEquals("19991231235959", decoded(new Asn1UtcTime(), "170D3939313233313233353935395A").getDateString());
        Asn1UtcTime gen = decoded(new Asn1UtcTime(), "180F32303530303130313030303030305A");
        assertEquals(24, gen.tag);
        assertEquals("20500101000000", gen.getDateString());

        // INTEGER small and large
        IntegerField small = new IntegerField();
        small.value = -129;
        assertEquals("0202FF7F", hex(encode(small)));
        assertEquals(-129, decoded(new IntegerField(), "0202FF7F").value);
        ClearFilter large = new ClearFilter();
        large.recordId = BigInteger.ONE.shiftLeft(70).add(BigInteger.valueOf(5));
        assertEquals("0209400000000000000005", hex(encode(large)));
        assertEquals(large.recordId, decoded(new ClearFilter(), "0209400000000000000005").recordId);

        // SEQUENCE { INTEGER, INTEGER } and SEQUENCE { INTEGER x3 }
        CompositeCodec pair = new CompositeCodec();
        pair.header.recordId = BigInteger.ONE;
        pair.body.recordId = BigInteger.valueOf(300);
        assertEquals("30070201010202012C", hex(encode(pair)));
        assertEquals(BigInteger.valueOf(300), decoded(new CompositeCodec(), "30070201010202012C").body.recordId);
        CompositeHeaderWriter three = new CompositeHeaderWriter();
        three.first.recordId = BigInteger.ONE;
        three.second.recordId = BigInteger.TWO;
        three.third.recordId = BigInteger.TEN;
        assertEquals("300902010102010202010A", hex(encode(three)));
        assertEquals(BigInteger.TEN, decoded(new CompositeHeaderWriter(), "300902010102010202010A").third.recordId);

        // algorithm identifier: OID kept, parameters passed over
        CompositeDecoder algorithm = decoded(new CompositeDecoder(), "3007 06032A0304 0500");
        assertEquals("2A0304", hex(algorithm.headerCodec.content));
        assertEquals("300506032A0304", hex(encode(algorithm)));
        CompositeDecoder withParameters = new CompositeDecoder();
        withParameters.bodyCodec.setEnabled(true);
        assertEquals("300806032A0304020105", hex(encode(decoded(withParameters, "3008 06032A0304 020105"))));

        // key info: name in an inner sequence, then the key bits
        HeaderSegment key = new HeaderSegment();
        key.name = "rsa";
        key.payload = hex("00010203");
        assertEquals("300D30050C03727361030400010203", hex(encode(key)));

        // signed object: a non-minimal length is written back as read; a new one is DER
        String signed = "30810E 3003020101 30020500 030300ABCD";
        RecordBlock block = decoded(new RecordBlock(), signed);
        assertEquals(signed.replace(" ", ""), hex(encode(block)));
        RecordBlock fresh = new RecordBlock();
        fresh.header = block.header;
        fresh.body = block.body;
        fresh.trailer = block.trailer;
        assertEquals("300E300302010130020500030300ABCD", hex(encode(fresh)));

        // SEQUENCE with optional [1] and [2]
        FlaggedRecordCodec flagged = new FlaggedRecordCodec();
        flagged.prefixCodec.value = 1;
        flagged.lengthCodec.value = 2;
        flagged.typeCodec.value = 3;
        flagged.startFlagCodec.setEnabled(true);
        flagged.bodyCodec.tag = 4;
        flagged.bodyCodec.content = hex("CAFE");
        flagged.endFlagCodec.setEnabled(true);
        flagged.endFlagCodec.content = hex("05");
        String flaggedBytes = "3012 020101 020102 020103 A100 0402CAFE A20105";
        assertEquals(flaggedBytes.replace(" ", ""), hex(encode(flagged)));
        FlaggedRecordCodec flaggedBack = decoded(new FlaggedRecordCodec(), flaggedBytes);
        assertEquals(3, flaggedBack.typeCodec.value);
        assertTrue(flaggedBack.startFlagCodec.isEnabled() && flaggedBack.endFlagCodec.isEnabled());
        assertEquals("CAFE", hex(flaggedBack.bodyCodec.content));
        assertEquals("05", hex(flaggedBack.endFlagCodec.content));
    }

    @Test
    void timestampInfoReadsFixedAndOptionalFieldsWithinItsLength() {
        String info = "302F 020101 06032A0304 30050403AABBCC 02020100 180F32303234303130323033303430355A"
                + " 0101FF 020109 A003020105";
        byte[] data = hex(info + " A100");
        ByteSectionParser parser = new ByteSectionParser();
        assertEquals(data.length - 2, parser.decode(data, 0));
        assertTrue(parser.complete);
        assertEquals(1, parser.headerReader.value);
        assertEquals(BigInteger.valueOf(256), parser.flagsReader.recordId);
        assertEquals("20240102030405", parser.nameReader.getDateString());
        assertNull(parser.sectionA);
        assertTrue(parser.littleEndian);
        assertEquals(BigInteger.valueOf(9), parser.sectionB.recordId);
        assertEquals("020105", hex(parser.sectionC.content));
        // the [1] after the record's end belongs to what follows
        assertNull(parser.sectionD);
    }

    @Test
    void setOfWithIndefiniteLengthReadsEveryChild() {
        CompositeNode set = integerSet();
        assertEquals(10, set.decode(hex("3180 020105 020107 0000 FF"), 0));
        assertTrue(set.complete);
        assertEquals(2, set.getChildCount());
        assertEquals(7, ((IntegerField) set.getChild(1)).value);
    }

    @Test
    void decodingResumesWhereThePreviousPartEnded() {
        CompositeNode set = integerSet();
        assertEquals(6, set.decode(hex("3180 020105 02"), 0));
        assertFalse(set.complete);
        assertEquals(4, set.decode(hex("0107 0000"), 0));
        assertTrue(set.complete);
        assertEquals(5, ((IntegerField) set.getChild(0)).value);
        assertEquals(7, ((IntegerField) set.getChild(1)).value);

        // the same record split anywhere, the end marker included
        byte[] whole = hex("3180 020105 020107 0000");
        for (int k = 1; k < whole.length; k++) {
            CompositeNode split = integerSet();
            assertEquals(k, split.decode(Arrays.copyOf(whole, k), 0));
            assertEquals(whole.length - k, split.decode(Arrays.copyOfRange(whole, k, whole.length), 0));
            assertTrue(split.complete && split.getChildCount() == 2, "split at " + k);
            assertEquals(7, ((IntegerField) split.getChild(1)).value);
        }

        // a long-form length split between parts
        BaseRecord record = new BaseRecord();
        byte[] body = new byte[256];
        Arrays.fill(body, (byte) 0x11);
        record.decode(hex("0482"), 0);
        record.decode(hex("01"), 0);
        record.decode(hex("00"), 0);
        assertFalse(record.complete);
        record.decode(body, 0);
        assertTrue(record.complete);
        assertArrayEquals(body, record.content);
    }

    @Test
    void truncatedInputIsReportedNotMisread() {
        CompositeCodec pair = new CompositeCodec();
        assertEquals(7, pair.decode(hex("3006 020101 0201"), 0));
        assertFalse(pair.complete);
        assertFalse(pair.body.complete);
        assertEquals(BigInteger.ZERO, pair.body.recordId);

        assertThrows(CodecException.class, () -> new BaseRecord().decode(hex("0485 0000000001 00"), 0));
        assertThrows(CodecException.class, () -> new BaseRecord().decode(hex("1F2001 00"), 0));
        // a SEQUENCE whose parts run past its length
        assertThrows(CodecException.class, () -> new CompositeCodec().decode(hex("3005 020101 020102"), 0));
    }

    @Test
    void writerPicksShortOrLongLengthForm() {
        ByteWriter writer = new ByteWriter();
        writer.writeTagged(new byte[127], 4);
        writer.writeTagged(new byte[128], 4);
        writer.writeTagged(new byte[256], 4);
        byte[] out = writer.toByteArray();
        assertEquals("047F", hex(Arrays.copyOfRange(out, 0, 2)));
        assertEquals("048180", hex(Arrays.copyOfRange(out, 129, 132)));
        assertEquals("04820100", hex(Arrays.copyOfRange(out, 260, 264)));
    }

    static CompositeNode integerSet() {
        return new CompositeNode() {
            @Override
            protected BaseRecord createChild() {
                return new IntegerField();
            }
        };
    }
}

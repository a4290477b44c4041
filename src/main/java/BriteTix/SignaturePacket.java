package BriteTix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * An OpenPGP version 4 signature packet body: version, signature type, public-key and hash algorithms, hashed and
 * unhashed subpackets, the left 16 bits of the hash and the signature values.
 */
class SignaturePacket extends BinaryRecord {
    private int publicKeyAlgorithm;
    private int hashAlgorithm;
    private int hashedEnd;
    private final List<BinaryRecord> subpackets = new ArrayList<>();
    private final List<byte[]> values = new ArrayList<>();

    public SignaturePacket() {
        setRecordType(2, false);
    }

    /** Leaves the packet without a body, the state of a missing signature. */
    public void markEmpty() {
        load(Constants.EMPTY_BYTES, 0);
    }

    public int getSize() {
        return getLength();
    }

    @Override
    protected void decodeBody() throws CodecException {
        subpackets.clear();
        values.clear();
        if (getLength() == 0) {
            return;
        }
        int version = readInt(1);
        if (version != 4) {
            throw new CodecException("Signature version " + version + " is not supported.");
        }
        readInt(1);
        publicKeyAlgorithm = readInt(1);
        hashAlgorithm = readInt(1);
        int hashedLength = readInt(2);
        readSubpackets(hashedLength);
        hashedEnd = 6 + hashedLength;
        readSubpackets(readInt(2));
        readInt(2);
        while (hasRemaining()) {
            int bits = readInt(2);
            DataBuffer value = new DataBuffer();
            readBytes(value, (bits + 7) / 8);
            values.add(Arrays.copyOf(value.getBytes(), value.getLength()));
        }
    }

    /** Reads subpackets (length, type with the critical bit, data) filling count bytes. */
    private void readSubpackets(int count) {
        DataBuffer area = new DataBuffer();
        readBytes(area, count);
        byte[] bytes = area.getBytes();
        int pos = 0;
        while (pos < count) {
            int first = bytes[pos++] & 0xFF;
            int length;
            if (first < 192) {
                length = first;
            } else if (first < 255) {
                length = ((first - 192) << 8) + (bytes[pos++] & 0xFF) + 192;
            } else {
                length = 0;
                for (int i = 0; i < 4; i++) {
                    length = (length << 8) | (bytes[pos++] & 0xFF);
                }
            }
            if (length < 1 || pos + length > count) {
                throw new CodecException("Subpacket runs past its area.");
            }
            int type = bytes[pos] & 0x7F;
            BinaryRecord record = type == 20 ? new FlagNameValueField() : type == 32 ? new SignaturePacket() : new ValueNode();
            record.setRecordType(type, (bytes[pos] & 0x80) != 0);
            record.load(Arrays.copyOfRange(bytes, pos + 1, pos + length), length - 1);
            subpackets.add(record);
            pos += length;
        }
    }

    private BinaryRecord find(int type) {
        ensureDecoded();
        for (BinaryRecord record : subpackets) {
            if (record.getRecordType() == type) {
                return record;
            }
        }
        return null;
    }

    private long number(int type) {
        BinaryRecord record = find(type);
        long value = 0;
        for (int i = 0; record != null && i < record.getLength(); i++) {
            value = (value << 8) | (record.getBytes()[i] & 0xFF);
        }
        return value;
    }

    private void writeData(int type, DataBuffer out, byte[] missing) {
        BinaryRecord record = find(type);
        if (record == null) {
            out.append(missing);
        } else {
            out.appendBytes(record.getBytes(), record.getLength());
        }
    }

    /** Signature creation time in seconds since the epoch (subpacket 2). */
    public long getCreationTime() {
        return number(2);
    }

    public void writeCreationTime(DataBuffer out) {
        writeData(2, out, SignatureDefaults.creationTime());
    }

    public void writeKeyFlags(DataBuffer out) {
        writeData(27, out, SignatureDefaults.keyFlags());
    }

    /** Key expiration time (subpacket 9). */
    public void writeExpiry(DataBuffer out) {
        writeData(9, out, SignatureDefaults.EXPIRY);
    }

    /** Trust level and amount (subpacket 5). */
    public void writeTrust(DataBuffer out) {
        writeData(5, out, SignatureDefaults.trust());
    }

    /** Seconds the signature stays valid after its creation (subpacket 3), 0 for no limit. */
    public int getValidity() {
        return (int) number(3);
    }

    public boolean hasValidity() {
        return find(3) != null;
    }

    /** The trust amount of a trust signature (subpacket 5). */
    public int getTrust() {
        BinaryRecord record = find(5);
        return record == null || record.getLength() < 2 ? 0 : record.getBytes()[1] & 0xFF;
    }

    /** Adds this signature, then the signatures embedded in it (subpacket 32). */
    public void collectSignatures(Vector input) {
        input.add(this);
        ensureDecoded();
        for (BinaryRecord record : subpackets) {
            if (record instanceof SignaturePacket) {
                ((SignaturePacket) record).collectSignatures(input);
            }
        }
    }

    /**
     * Checks this signature over the key the verifier holds and the user id: the hashed data is the key packet
     * (0x99, length, body), the user id (0xB4, length, bytes), the hashed part of this packet and its trailer.
     */
    public boolean verify(SignatureVerifier verifier, TextColumn userId) {
        ensureDecoded();
        DataBuffer signed = new DataBuffer();
        byte[] key = verifier.getKeyData();
        if (key.length > 0) {
            signed.appendByte((byte) 0x99);
            writeInt(signed, key.length, 2);
            signed.append(key);
        }
        signed.appendByte((byte) 0xB4);
        writeInt(signed, userId.getLength(), 4);
        signed.appendBytes(userId.getBytes(), userId.getLength());
        signed.appendBytes(getBytes(), hashedEnd);
        signed.appendByte((byte) 4);
        signed.appendByte((byte) 0xFF);
        writeInt(signed, hashedEnd, 4);
        return verifier.verify(publicKeyAlgorithm, hashAlgorithm, Arrays.copyOf(signed.getBytes(), signed.getLength()), values);
    }
}

package BriteTix;

import java.util.Arrays;

/** One TLS extension: its id and data, read by the ServerHello extensions that carry them. */
class Extension {
    final int id;
    final byte[] data;

    Extension(int id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    private int uint16(int offset) {
        if (data.length < offset + 2) {
            throw new CodecException("Extension " + id + " is too short.");
        }
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    /** supported_versions (43): the selected version. */
    public int getLength() {
        return uint16(0);
    }

    /** pre_shared_key (41): the selected identity. */
    public int getIndex() {
        return uint16(0);
    }

    /** key_share (51): the named group. */
    public int getOffset() {
        return uint16(0);
    }

    /** key_share (51): the group and its key exchange bytes. */
    public ExtraItem getExtra() {
        int length = uint16(2);
        if (data.length < 4 + length) {
            throw new CodecException("Extension " + id + " is too short.");
        }
        return new ExtraItem(uint16(0), Arrays.copyOfRange(data, 4, 4 + length));
    }

    /** cookie (44): the cookie bytes. */
    public byte[] getBytes() {
        int length = uint16(0);
        if (data.length < 2 + length) {
            throw new CodecException("Extension " + id + " is too short.");
        }
        return Arrays.copyOfRange(data, 2, 2 + length);
    }
}

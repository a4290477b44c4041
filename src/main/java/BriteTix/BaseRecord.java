package BriteTix;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * One BER/DER record: a tag byte, a length and the contents. decode reads a record from a buffer; when the bytes
 * come in parts it returns where it stopped with complete still false, and the next call resumes there. Constructed
 * records read their parts in decodeContent(byte[], int) and end with finishDecode; primitive ones get their content
 * bytes in content and convert them in decodeContent(). A record with no tag of its own takes the one it reads.
 */
class BaseRecord {
    /** Tag byte written by encode: class (bits 8-7), constructed (bit 6) and number. */
    int tag;
    /** Tag byte read by decode. */
    int decodedTag;
    /** Tag and length bytes read. */
    int headerLength;
    /** Content bytes; for an indefinite length, all bytes after the header including the end marker. */
    int contentLength;
    boolean indefinite;
    boolean complete;
    /** Content of the record read, without an end marker. */
    byte[] content = Constants.EMPTY_BYTES;

    private boolean enabled = true;
    private boolean topLevel = true;
    private boolean headerRead;
    private final byte[] head = new byte[6];
    private final ByteArrayOutputStream raw = new ByteArrayOutputStream();
    private int contentRead;
    private int callStart;
    private BaseRecord nested;

    /** Reads this record from data at off; returns the offset reached. A disabled record is absent and complete. */
    public int decode(byte[] data, int off) {
        if (complete) {
            return off;
        }
        if (!enabled) {
            complete = true;
            return off;
        }
        int start = off;
        if (!headerRead) {
            off = readHeader(data, off);
        }
        if (headerRead) {
            callStart = off;
            off = decodeContent(data, off);
            contentRead += off - callStart;
        }
        raw.write(data, start, off - start);
        if (complete) {
            byte[] all = raw.toByteArray();
            if (indefinite) {
                contentLength = contentRead;
            }
            content = Arrays.copyOfRange(all, headerLength, all.length - (indefinite ? 2 : 0));
            if (topLevel) {
                finish();
            }
        }
        return off;
    }

    private int readHeader(byte[] data, int off) {
        while (off < data.length) {
            head[headerLength++] = data[off++];
            if (headerLength == 1) {
                if ((head[0] & 0x1F) == 0x1F) {
                    throw new CodecException("Tag numbers above 30 are not supported.");
                }
                continue;
            }
            int first = head[1] & 0xFF;
            if (first == 0x80) {
                indefinite = true;
            } else if (first < 0x80) {
                contentLength = first;
            } else {
                int count = first & 0x7F;
                if (count > 4) {
                    throw new CodecException("A length of " + count + " bytes is not supported.");
                }
                if (headerLength < 2 + count) {
                    continue;
                }
                contentLength = 0;
                for (int i = 0; i < count; i++) {
                    contentLength = (contentLength << 8) | (head[2 + i] & 0xFF);
                }
                if (contentLength < 0) {
                    throw new CodecException("Length out of range.");
                }
            }
            decodedTag = head[0] & 0xFF;
            if (tag == 0) {
                tag = decodedTag;
            }
            headerRead = true;
            break;
        }
        return off;
    }

    /** Reads the contents; by default they are kept whole in content. */
    protected int decodeContent(byte[] data, int pos) {
        return finishDecode(data, pos);
    }

    /** Converts the content of a primitive record into its value. */
    protected void decodeContent() {
    }

    /** Runs the conversion of a completed record; a parent calls it for a child that is not top level. */
    public void finish() {
        decodeContent();
    }

    /** Passes over the rest of the contents (the end marker of an indefinite length included) and completes. */
    protected int finishDecode(byte[] data, int pos) {
        if (indefinite) {
            while (pos < data.length) {
                if (nested == null) {
                    if (pos + 1 >= data.length) {
                        return pos;
                    }
                    if (data[pos] == 0 && data[pos + 1] == 0) {
                        complete = true;
                        return pos + 2;
                    }
                    nested = new BaseRecord();
                }
                pos = nested.decode(data, pos);
                if (!nested.complete) {
                    return pos;
                }
                nested = null;
            }
            return pos;
        }
        int remaining = contentLength - contentRead - (pos - callStart);
        if (remaining < 0) {
            throw new CodecException("The contents run past the length.");
        }
        int take = Math.min(remaining, data.length - pos);
        if (take == remaining) {
            complete = true;
        }
        return pos + take;
    }

    /** True while content bytes of this record remain at pos. */
    protected boolean hasMore(byte[] data, int pos) {
        if (pos >= data.length) {
            return false;
        }
        if (indefinite) {
            return !(data[pos] == 0 && (pos + 1 >= data.length || data[pos + 1] == 0));
        }
        return contentRead + (pos - callStart) < contentLength;
    }

    protected int tagAt(byte[] data, int pos) {
        return data[pos] & 0xFF;
    }

    /** Writes tag, length and content; a disabled record writes nothing. */
    public void encode(ByteWriter out) throws CodecException {
        if (enabled) {
            out.writeTagged(content, tag);
        }
    }

    /** The bytes decode has read for this record. */
    public byte[] getEncoded() {
        return raw.toByteArray();
    }

    /** Forgets what decode read, so the record can be read again. */
    public void clear() {
        complete = false;
        headerRead = false;
        indefinite = false;
        headerLength = 0;
        contentLength = 0;
        contentRead = 0;
        content = Constants.EMPTY_BYTES;
        nested = null;
        raw.reset();
    }

    public void setConstructed(boolean constructed) {
        tag = constructed ? (tag | 0x20) : (tag & ~0x20);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }
}

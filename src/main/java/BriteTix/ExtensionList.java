package BriteTix;

import java.util.ArrayList;
import java.util.List;

/** TLS extensions in the order read: a 16-bit total length, then id, length and data of each. */
class ExtensionList {
    private final List<Extension> extensions = new ArrayList<>();
    private boolean present;

    public void read(BinaryBuffer reader) {
        int total = reader.readInt();
        BinaryBuffer list = new BinaryBuffer(reader.readBytes(total), 0, total);
        while (list.available() > 0) {
            int id = list.readInt();
            extensions.add(new Extension(id, list.readBytes(list.readInt())));
        }
        present = true;
    }

    /** The list as written; nothing when none was read. */
    public byte[] toBytes() {
        if (!present) {
            return Constants.EMPTY_BYTES;
        }
        BinaryBuffer entries = new BinaryBuffer();
        for (Extension extension : extensions) {
            entries.writeInt(extension.id);
            entries.writeInt(extension.data.length);
            entries.write(extension.data);
        }
        byte[] body = entries.toByteArray();
        BinaryBuffer result = new BinaryBuffer();
        result.writeInt(body.length);
        result.write(body);
        return result.toByteArray();
    }

    public boolean contains(int id) {
        return find(id) != null;
    }

    public Extension find(int id) {
        for (Extension extension : extensions) {
            if (extension.id == id) {
                return extension;
            }
        }
        return null;
    }
}

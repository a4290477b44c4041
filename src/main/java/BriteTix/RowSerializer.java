package BriteTix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Writes a record as its count of values, then each name and value (UTF-8; a flag tells a null value). */
class RowSerializer {
    void write(DataOutputStream out, DataRecord record) throws IOException {
        Map<String, String> fields = record.getFields();
        out.writeInt(fields.size());
        for (Map.Entry<String, String> field : fields.entrySet()) {
            out.writeUTF(field.getKey());
            out.writeBoolean(field.getValue() != null);
            if (field.getValue() != null) {
                byte[] value = field.getValue().getBytes(StandardCharsets.UTF_8);
                out.writeInt(value.length);
                out.write(value);
            }
        }
    }

    DataRecord read(DataInputStream in) throws IOException {
        Row row = new Row();
        for (int n = in.readInt(); n > 0; n--) {
            String name = in.readUTF();
            byte[] value = in.readBoolean() ? new byte[in.readInt()] : null;
            if (value != null) {
                in.readFully(value);
            }
            row.set(name, value == null ? null : new String(value, StandardCharsets.UTF_8));
        }
        return row;
    }
}

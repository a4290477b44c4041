package BriteTix;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message of header properties and a body, written with 16-bit big-endian lengths: the number of properties, each
 * name and value as UTF-8, then the body.
 */
class PayloadMessage {
    public Message message = new Message();

    static class Message {
        public Header header = new Header();
        public byte[] body = Constants.EMPTY_BYTES;
    }

    static class Header {
        public Map<String, String> properties = new LinkedHashMap<>();
    }

    public void parse(byte[] buffer) {
        BinaryBuffer reader = new BinaryBuffer(buffer, 0, buffer.length);
        Message read = new Message();
        for (int count = reader.readInt(); count > 0; count--) {
            String name = text(reader.readBytes(reader.readInt()));
            read.header.properties.put(name, text(reader.readBytes(reader.readInt())));
        }
        read.body = reader.readBytes(reader.readInt());
        if (reader.available() > 0) {
            throw new CodecException(reader.available() + " bytes follow the message.");
        }
        message = read;
    }

    public byte[] serialize() {
        BinaryBuffer out = new BinaryBuffer();
        out.writeInt(message.header.properties.size());
        for (Map.Entry<String, String> property : message.header.properties.entrySet()) {
            writeText(out, property.getKey());
            writeText(out, property.getValue());
        }
        out.writeInt(message.body.length);
        out.write(message.body);
        return out.toByteArray();
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeText(BinaryBuffer out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}

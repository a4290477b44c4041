/*
 * Writes a flat JSON object from a JsonSource's key/value strings and reads JSON text back into a
 * flat list of alternating keys and values. toJson skips null values and returns null when no pair
 * was written. parse runs a JsonParser with DOM building off and gathers events in a
 * ParseCollector, throwing the collector's recorded error once input returns. The parser and
 * buffer are kept between calls, so calls on one instance must not overlap.
 */
package BriteTix;

import java.util.ArrayList;
import java.util.List;

public final class JsonCodec {
    private JsonParser parser;
    private StringBuilder buffer;
    
    public String toJson(JsonSource source) throws Exception {
        if (source == null) {
            return null;
        }
        if (buffer == null) {
            buffer = new StringBuilder(100);
        }
        else {
            // The buffer is reused, so old output is cleared before writing.
            buffer.setLength(0); // Reset
        }
        
        buffer.append('{');
        String[] keys = source.getKeys();
        for (int index = 0; keys != null && index < keys.length; index++) {
            String key = keys[index];
            String value = source.getValue(key);
            if (value != null) {
                // Separate from a pair written before
                if (buffer.length() > 1) {
                    buffer.append(',');
                }
                StringUtil.appendQuoted(key, true, buffer);
                buffer.append(':');
                StringUtil.appendQuoted(value, true, buffer);
            }
        }
        // A buffer holding only "{" means no keys or all values null, and null is returned instead
        // of "{}".
        if (buffer.length() > 1) {
            buffer.append('}');
            return buffer.toString();
        }
        return null;
    }

    public List<String> parse(String json) throws Exception {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        if (parser == null) {
            parser = new JsonParser();
            parser.setBuildDom(false);
            parser.config("CacheContent=false");
            parser.config("FireEventsOnBrackets=false");
            parser.config("StringProcessingOptions=3");
        }
        else {
            // A reused parser is reset so state from the previous input is dropped.
            parser.reset();
        }
        // A new collector per call starts with an empty list and no error.
        ParseCollector collector = new ParseCollector();
        parser.setListener(collector);
        parser.input(json);
        
        // onError only stores the exception, overwriting any earlier one, so the last reported
        // error is thrown here after parsing ends.
        Exception error = collector.getError();
        if (error != null) {
            throw error;
        }
        // Example: {"a":"1","b":"2"} yields [a, 1, b, 2].
        return collector.getValues();
    }

    class ParseCollector implements JsonListener {
        private Exception error;
        private String currentKey;
        private final List<String> values = new ArrayList<String>();
        private final StringBuilder textBuffer = new StringBuilder(100);
        
        public ParseCollector() {}
        
        public Exception getError() {
            return error;
        }
        
        public List<String> getValues() {
            return values;
        }
        
        @Override
        public void onKey(String name) {
            this.currentKey = name;
            // Clears text left from earlier events so it does not join the next value.
            textBuffer.setLength(0);
        }

        @Override
        public void onText(String text) {
            // A value may arrive in several pieces; they are joined until onValueEnd.
            textBuffer.append(text);
        }

        @Override
        public void onValueEnd(String text) {
            // The value added is the text gathered by onText, not the argument passed here.
            values.add(currentKey);
            values.add(textBuffer.toString());
            textBuffer.setLength(0);
        }

        @Override
        public void onError(int code, String text) {
            error = new Exception(text);
        }

        /**
         * Object boundaries, single values and names add nothing to the list.
         */
        @Override
        public void onStartObject() {}

        @Override
        public void onEndObject() {}

        @Override
        public void onValue(String text) {}

        @Override
        public void onName(String text) {}
        
    }

}

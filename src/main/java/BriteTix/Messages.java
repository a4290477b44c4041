package BriteTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** The message titles of the driver by key (messages.properties); a key without one gives itself. */
enum Messages {
    INSTANCE;

    private final Properties texts = new Properties();

    Messages() {
        try (InputStream in = Messages.class.getResourceAsStream("messages.properties")) {
            if (in != null) {
                texts.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String get(String key) {
        return texts.getProperty(key, key);
    }
}

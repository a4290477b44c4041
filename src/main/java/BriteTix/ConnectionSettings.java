package BriteTix;

import java.util.Map;

/** The connection's settings under the name the request builders cast to; all behaviour is Session's. */
public class ConnectionSettings extends Settings implements BuilderContext {
    public ConnectionSettings(Map<String, String> given) {
        super(given);
    }
}

package BriteTix;

import java.util.Map;

/** The connection's settings under the name the item-list reader takes; all behaviour is Session's. */
public class Settings extends Session {
    public Settings(Map<String, String> given) {
        super(given);
    }
}

package BriteTix;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Runs the connection's initializer (UserPreferencesReader) once per connection, before the connection's first request. */
final class ConnectionStartup {
    private static final Map<Session, Boolean> started = Collections.synchronizedMap(new WeakHashMap<>());

    private ConnectionStartup() {
    }

    /** Reads the user's preferences into the connection's settings unless done; a failed read is tried again on the next request. */
    static void beforeFirstRequest(Session settings) throws ServiceException {
        if (started.putIfAbsent(settings, Boolean.TRUE) != null) {
            return;
        }
        Connection context = new Connection((ConnectionSettings) settings, null);
        context.getParams().set("UserID", StringUtil.defaultIfNull(settings.get("UserId"), settings.get("User")));
        try {
            new UserPreferencesReader().hydrate(context);
        } catch (DataException e) {
            started.remove(settings);
            throw e instanceof ServiceException ? (ServiceException) e : new ServiceException(ErrorCategory.DATA_SOURCE, 0, e.getMessage(), e);
        }
    }
}

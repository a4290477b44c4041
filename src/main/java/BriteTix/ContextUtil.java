package BriteTix;

import java.util.Map;

class ContextUtil {
    /** Binds the context to the properties, so it reads them as they are now and as they change. */
    static void attach(Context context, Map<String, String> properties) {
        context.properties = properties;
    }
}

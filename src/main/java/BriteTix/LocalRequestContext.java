package BriteTix;

import java.lang.reflect.Proxy;

/**
 * The RequestContext the local evaluation gives the date literals: its storage areas keep values as they are; it
 * has no other part (any other call is refused).
 */
final class LocalRequestContext {
    private LocalRequestContext() {
    }

    /**
     * The RequestContext of a statement's row sets (QueryRowSetProvider): as above, and the connection's properties
     * as its parameters and settings (a setting by its key's name), its messages to java.util.logging.
     */
    static RequestContext create(Session settings) {
        RequestContext local = create();
        return (RequestContext) Proxy.newProxyInstance(RequestContext.class.getClassLoader(), new Class<?>[] { RequestContext.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getParameter":
                        return settings.get((String) args[0]);
                    case "getBooleanValue":
                        return settings.getBoolean(((SettingKey) args[0]).name(), (Boolean) args[1]);
                    case "emit":
                        java.util.logging.Logger.getLogger("BriteTix").fine(StringUtil.format((String) args[2], (Object[]) args[3]));
                        return null;
                    default:
                        try {
                            return method.invoke(local, args);
                        } catch (java.lang.reflect.InvocationTargetException e) {
                            throw e.getCause();
                        }
                }
            });
    }

    static RequestContext create() {
        StorageArea store = new StorageArea() {
        };
        return (RequestContext) Proxy.newProxyInstance(RequestContext.class.getClassLoader(), new Class<?>[] { RequestContext.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getPrimaryStore": case "getSecondaryStore": case "getTertiaryStore":
                        return store;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return "LocalRequestContext";
                    default:
                        throw new UnsupportedOperationException(method.getName());
                }
            });
    }
}

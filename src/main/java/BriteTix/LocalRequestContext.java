package BriteTix;

import java.lang.reflect.Proxy;

/**
 * The RequestContext the local evaluation gives the date literals: its storage areas keep values as they are; it
 * has no other part (any other call is refused).
 */
final class LocalRequestContext {
    private LocalRequestContext() {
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

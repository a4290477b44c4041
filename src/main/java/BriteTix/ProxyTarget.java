package BriteTix;

/**
 * <code>ProxyTarget</code> is implemented by objects that stand in for another object.
 */

public interface ProxyTarget {

    /**
     * Retrieve the actual object that a proxy represents.
     *
     * @return The object that a proxy represents.
     */
    public <T> T getImpl();

    /**
     * Tells whether this proxy stands in for an object of the given type.
     */
    public boolean isProxyFor(Class<?> type);
}

package BriteTix;

/** How long cached metadata stays valid when the provider does not say. */
class CacheDefaults {
    /** Milliseconds; -1 keeps entries for the life of the connection. */
    static final long DEFAULT_DURATION = -1;
}

package BriteTix;

/** Capabilities a connection may report (see Session.getFlag). */
public enum ConnectionFlag {
    SupportsNegativePrecisionScale
}

package BriteTix;

/** Subpacket values reported when a signature does not carry them. */
class SignatureDefaults {
    /** Key expiration time of zero seconds: the key does not expire. */
    static final byte[] EXPIRY = new byte[4];

    static byte[] creationTime() {
        return new byte[4];
    }

    static byte[] keyFlags() {
        return new byte[1];
    }

    /** Trust level and amount, both zero. */
    static byte[] trust() {
        return new byte[2];
    }
}

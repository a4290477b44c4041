package BriteTix;

import java.math.BigInteger;

/**
 * One side of a key exchange in a handshake: the key share it sends, the peer's share it takes,
 * and the shared secret both sides reach.
 */
abstract class KeyExchange {

    /** The handshake's named group id. */
    protected int namedGroup;

    /** The key share this side sends. */
    public abstract byte[] encapsulate();

    public abstract byte[] encapsulateCopy();

    /** The shared secret. */
    public abstract byte[] decapsulate();

    public abstract byte[] decapsulateCopy();

    public abstract void setPeerKey(byte[] peerKey);

    public abstract void setPrivateKeyValue(BigInteger privateKeyValue);

    public abstract void setPublicKeyValue(BigInteger publicKeyValue);

    public abstract void clearKeys();
}

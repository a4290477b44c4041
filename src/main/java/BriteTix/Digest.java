package BriteTix;

/** The name the PKCS#12 derivation uses for {@link DigestEngine}. */
public class Digest extends DigestEngine {
}

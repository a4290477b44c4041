package BriteTix;

/** Values shared by the byte-level libraries. */
public class Constants {

    public static final byte[] EMPTY_BYTES = new byte[0];

    /** When set, algorithms that FIPS 140 does not approve are refused. */
    public static final boolean FIPS_MODE = false;
}

package BriteTix;

class Constants {
    static final byte[] EMPTY_BYTES = new byte[0];
}

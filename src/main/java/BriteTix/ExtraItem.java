package BriteTix;

/** A key share: the named group and the key exchange bytes. */
class ExtraItem {
    final int group;
    final byte[] keyExchange;

    ExtraItem(int group, byte[] keyExchange) {
        this.group = group;
        this.keyExchange = keyExchange;
    }
}

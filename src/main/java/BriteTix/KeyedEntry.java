package BriteTix;

/** The values gathered under one key. */
interface KeyedEntry {
    void add(Value value);
}

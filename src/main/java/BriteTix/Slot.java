package BriteTix;

/**
 * One value slot; clear empties it.
 */
class Slot {
    Object value;

    void clear() {
        value = null;
    }
}

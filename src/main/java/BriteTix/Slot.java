package BriteTix;

/**
 * One value slot; clear empties it.
 */
class Slot {
    Object value;

    void setValue(Object value) {
        this.value = value;
    }

    void clear() {
        value = null;
    }
}

package BriteTix;

import java.util.Enumeration;

/**
 * Walks the keys of a table one by one.
 */
class KeyEnumerator {
    private final Enumeration keys;

    KeyEnumerator(Enumeration keys) {
        this.keys = keys;
    }

    boolean hasNext() {
        return keys.hasMoreElements();
    }

    Object next() {
        return keys.nextElement();
    }
}

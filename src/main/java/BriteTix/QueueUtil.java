package BriteTix;

import java.util.Vector;

/** Queue helpers. */
class QueueUtil {
    /** Adds the item at the end of the queue, which is read from index 0. */
    static void insert(Object item, Vector queue) {
        queue.addElement(item);
    }
}

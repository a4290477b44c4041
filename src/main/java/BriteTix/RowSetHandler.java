package BriteTix;

import java.util.Comparator;

/** Orders the planner's keys; while suspended, it may count equivalent keys as equal. */
interface RowSetHandler extends Comparator<Object> {
    void suspend();

    void resume();
}

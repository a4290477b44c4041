package BriteTix;

import java.util.ArrayList;

/** The path of a child in an object value: the names of its steps; paths of the same names are equal. */
class ValuePath extends ArrayList<Object> implements RowKey {
    public void append(Value name) {
        add(name.getObject());
    }
}

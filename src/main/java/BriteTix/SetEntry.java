package BriteTix;

import java.util.Objects;

/**
 * One value of an ObjectSet; two entries of equal values are the same entry.
 */
class SetEntry {
    private final Object value;

    SetEntry(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SetEntry && Objects.equals(value, ((SetEntry) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}

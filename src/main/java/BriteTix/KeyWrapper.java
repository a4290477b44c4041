package BriteTix;

/** Holds one value that can be replaced (a key of the planner: {@link SortKey}, {@link ConstraintRange}). */
class KeyWrapper<T> {
    private T value;

    KeyWrapper(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}

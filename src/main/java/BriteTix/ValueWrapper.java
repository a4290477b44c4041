package BriteTix;

/** A {@link KeyWrapper} under the name the ranges use. */
class ValueWrapper<T> extends KeyWrapper<T> {
    ValueWrapper(T value) {
        super(value);
    }
}

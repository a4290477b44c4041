package BriteTix;

/** One JDBC call in progress on the current thread; enter() opens it and close() ends it. */
public class CallScope implements AutoCloseable {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private CallScope() {
    }

    public static CallScope enter() {
        DEPTH.set(DEPTH.get() + 1);
        return new CallScope();
    }

    @Override
    public void close() {
        DEPTH.set(DEPTH.get() - 1);
    }
}

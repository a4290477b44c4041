package BriteTix;

import java.util.concurrent.Callable;

/** Runs work inside a query session: the session is the thread's current one until the work ends. */
final class SessionRunner {
    private static final ThreadLocal<QuerySession> CURRENT = new ThreadLocal<>();

    private SessionRunner() {
    }

    static <T> T run(QuerySession session, Callable<T> work) throws Exception {
        QuerySession before = CURRENT.get();
        CURRENT.set(session);
        try {
            return work.call();
        } finally {
            CURRENT.set(before);
        }
    }
}

package BriteTix;

/**
 * What a worker thread does with an exception it cannot pass on: an interrupt is kept as the thread's
 * interrupted status, so the code that owns the thread still sees it.
 */
final class ExceptionHandler {
    private ExceptionHandler() {}

    static void handle(InterruptedException ex) {
        Thread.currentThread().interrupt();
    }
}

package BriteTix;

/**
 * What a worker thread does with an exception it cannot pass on: an interrupt is kept as the thread's
 * interrupted status, so the code that owns the thread still sees it; any other is dropped, so the
 * worker goes on with its next item.
 */
final class ExceptionHandler {
    private ExceptionHandler() {}

    static void handle(Exception ex) {
        if (ex instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
    }
}

package BriteTix;

/**
 * One entry of a PollingWorker's queue: a code and its text.
 */
class QueuedItem {
    private final int code;
    private final String text;

    QueuedItem(int code, String text) {
        this.code = code;
        this.text = text;
    }

    int getCode() {
        return code;
    }

    String getText() {
        return text;
    }
}

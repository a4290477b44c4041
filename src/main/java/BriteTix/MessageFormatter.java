package BriteTix;

/** Fills the {n} places of a message. */
class MessageFormatter {
    static String format(String message, Object... args) {
        return StringUtil.format(message, args);
    }
}

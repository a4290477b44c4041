package BriteTix;

/** Parses a value's text into a value of the java.sql.Types type. */
interface ValueParser {
    Object parse(String text, int sqlType, int flags) throws Exception;
}

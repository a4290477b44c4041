package BriteTix;

/**
 * Events of JsonParser, in document order. onName and onValue carry a member name or a scalar as
 * it stands in the input; onKey, onText and onValueEnd carry them as processed under the
 * parser's StringProcessingOptions. For a scalar: onValue, onText, then onValueEnd. The bracket
 * events fire only while FireEventsOnBrackets is true.
 */
public interface JsonListener
{
    void onStartObject();
    
    void onEndObject();
    
    default void onStartArray() {
    }
    
    default void onEndArray() {
    }
    
    void onName(String text);
    
    void onKey(String name);
    
    void onValue(String text);
    
    void onText(String text);
    
    /** text is the processed value, or null while CacheContent is false. */
    void onValueEnd(String text);
    
    void onError(int code, String text);
}

package BriteTix;

/**
 * A flat set of named text values that JsonCodec writes as one JSON object.
 */
public interface JsonSource
{
    String[] getKeys();
    
    /** The value of the key, or null when it has none. */
    String getValue(String key);
}

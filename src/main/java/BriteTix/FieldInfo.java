package BriteTix;

/** A field handed to a StringExtractor. */
public class FieldInfo {
}

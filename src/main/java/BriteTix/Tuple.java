package BriteTix;

/**
 * Marks a holder of values read by position (ObjectPair).
 */
public interface Tuple {
}

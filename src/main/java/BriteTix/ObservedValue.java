package BriteTix;

/**
 * The value a ValueListener is told about.
 */
class ObservedValue {
}

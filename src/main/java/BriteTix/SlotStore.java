package BriteTix;

/**
 * The slot storage an IntervalNode carries.
 */
final class SlotStore {
}

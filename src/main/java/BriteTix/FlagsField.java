package BriteTix;

/** An INTEGER of any size. */
class FlagsField extends ClearFilter {
}

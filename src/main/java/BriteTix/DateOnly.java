package BriteTix;

/** A date without a time of day. */
class DateOnly extends DateTime {
}

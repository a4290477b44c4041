package BriteTix;

/** The options of the evaluation settings. */
public enum PropertyKey {
    /** CURRENT_TIME gives a TimeOfDay instead of a DateTime on day 1. */
    UseRSBTime
}

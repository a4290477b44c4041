package BriteTix;

/** The phase a query session is in. */
enum QueryPhase {
    FETCH
}

package BriteTix;

/** How much of a statement the service can do: nothing, a part (the rest is done locally), or all of it. */
public enum SupportLevel {
    None, Partial, Complete
}

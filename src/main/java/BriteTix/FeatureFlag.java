package BriteTix;

/** Parts of the engine that are off unless turned on. */
public enum FeatureFlag {
    SupportIntervalExpressions
}

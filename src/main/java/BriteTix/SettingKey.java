package BriteTix;

/** A setting of the engine context (see RequestContext). */
public enum SettingKey {
    UseRSBTime
}

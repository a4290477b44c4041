package BriteTix;

/** The driver-wide settings (see ConfigHolder). */
enum ConfigKey {
    /** Which date literals filters may use: "All" (the default), or empty for none. */
    AllowDateLiterals
}

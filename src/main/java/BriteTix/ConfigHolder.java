package BriteTix;

/** The driver-wide settings, from the Java system properties "BriteTix.<key>". */
class ConfigHolder {
    static final ConfigHolder settings = new ConfigHolder();

    String getStringValue(ConfigKey key, String defaultValue) {
        return System.getProperty("BriteTix." + key.name(), defaultValue);
    }
}

package BriteTix;

/** A property being read (get) or written (set) on a session. */
class ConfigProperty {
    private final String name;
    private final String value;
    private final boolean get;

    ConfigProperty(String name, String value, boolean get) {
        this.name = name;
        this.value = value;
        this.get = get;
    }

    String getName() {
        return name;
    }

    /** Names match without regard to case. */
    boolean nameIs(String other) {
        return name.equalsIgnoreCase(other);
    }

    boolean isGet() {
        return get;
    }

    String getValue() {
        return value;
    }

    /** "True" (any case) is true, anything else false. */
    boolean getBool() {
        return Boolean.parseBoolean(value);
    }
}

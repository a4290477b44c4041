package BriteTix;

/** A statement parameter: the column it is compared with or assigned to, and its value. */
public class SqlNameValuePair {
    private final String name;
    private final Object value;

    public SqlNameValuePair(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }
}

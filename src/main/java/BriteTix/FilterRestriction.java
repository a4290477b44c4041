package BriteTix;

/**
 * A condition the service must be sent (Ultimate: a required input such as a period or a dimension), or may take
 * only within a limit (RestrictedIn: an IN list of at most limit values).
 */
public class FilterRestriction {
    public enum Type {
        Ultimate, RestrictedIn
    }

    private final Type type;
    private final int limit;

    public FilterRestriction(Type type, int limit) {
        this.type = type;
        this.limit = limit;
    }

    public Type getType() {
        return type;
    }

    public int getLimit() {
        return limit;
    }
}

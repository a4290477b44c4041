package BriteTix;

/** A value named by the statement (as a column of an enclosing statement). */
public class NamedCriteria extends Criteria {
    private final String name;

    public NamedCriteria(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

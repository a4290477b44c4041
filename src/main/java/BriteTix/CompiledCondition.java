package BriteTix;

import java.util.List;

/** The values a sub-select gave, as IN compares with them; as a single value, the first (or NULL). */
public class CompiledCondition {
    private final List<Object> values;

    public CompiledCondition(List<Object> values) {
        this.values = values;
    }

    public List<Object> getValues() {
        return values;
    }

    public Object getValue() {
        return values.isEmpty() ? null : values.get(0);
    }
}

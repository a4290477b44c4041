package BriteTix;

import java.util.Arrays;
import java.util.List;

/** The values of the one column a sub-select returned, as the context its field is read in. */
public class ValueListContext extends RowContext {
    private final ChildNode query;
    private final List<Object> values;

    public ValueListContext(Session session, ChildNode query, Object[] values) {
        super(session, null, null, null, null);
        this.query = query;
        this.values = Arrays.asList(values);
    }

    public ChildNode getQuery() {
        return query;
    }

    public List<Object> getValues() {
        return values;
    }
}

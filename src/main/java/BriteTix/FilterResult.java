package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** What the pushdown planner decided: the support level and the parts (criteria, fields, sorts) left to the driver. */
public class FilterResult implements QueryResult {
    private final SupportLevel level;
    private final List<Object> unsupported;

    public FilterResult(SupportLevel level, List<Object> unsupported) {
        this.level = level;
        this.unsupported = new ArrayList<>(unsupported);
    }

    public SupportLevel getSupportLevel() {
        return level;
    }

    public List<Object> getUnsupported() {
        return unsupported;
    }

    @Override
    public SupportLevel getLevel() {
        return level;
    }

    @Override
    public List<Object> getItems() {
        return unsupported;
    }

    /** The parts left to the driver by kind: the sorts under OrderBy, the conditions and select items under Where. */
    @Override
    public Hashtable<ClauseType, List<Object>> getPartialItems() {
        Hashtable<ClauseType, List<Object>> items = new Hashtable<>();
        for (Object part : unsupported) {
            items.computeIfAbsent(part instanceof SortItem ? ClauseType.OrderBy : ClauseType.Where, k -> new ArrayList<>()).add(part);
        }
        return items;
    }

    @Override
    public Hashtable<Object, Object> getProperties() {
        return new Hashtable<>();
    }
}

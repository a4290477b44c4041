package BriteTix;

import java.util.ArrayList;
import java.util.List;

/** What the pushdown planner decided: the support level and the parts (criteria, fields, sorts) left to the driver. */
public class FilterResult {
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
}

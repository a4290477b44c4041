package BriteTix;

import java.util.Collections;

/** A planner decision fixed without looking at the parts: the whole statement at one support level. */
public class FixedFilterResult extends FilterResult {
    public FixedFilterResult(SupportLevel level) {
        super(level, Collections.emptyList());
    }
}

package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The bounds a statement puts on the columns of one table (see {@link ValueMap}), as {@link ConstraintRange}s. Merging
 * two entries intersects the bounds on each column; bounds that cannot all hold leave an entry no row matches.
 */
class ValueEntry {
    private final List<ConstraintRange> bounds;
    private final boolean matchesNothing;
    private ResultSink table;
    private int depth = -1;

    ValueEntry(List<ConstraintRange> bounds) {
        this(bounds, false);
    }

    private ValueEntry(List<ConstraintRange> bounds, boolean matchesNothing) {
        this.bounds = bounds;
        this.matchesNothing = matchesNothing;
    }

    /** The bounds of this entry and another (none when null) intersected; null when no row can match them. */
    ValueEntry merge(ValueEntry other, PropagationMode mode, ValueContext context) throws Exception {
        ValueEntry merged = mergeNullable(other, mode, context);
        return merged.matchesNothing ? null : merged;
    }

    /** As merge, but bounds that cannot all hold give the entry no row matches. */
    ValueEntry mergeNullable(ValueEntry other, PropagationMode mode, ValueContext context) throws Exception {
        if (matchesNothing || (other != null && other.matchesNothing)) {
            return new ValueEntry(new ArrayList<>(), true);
        }
        List<ConstraintRange> kept = new ArrayList<>(bounds);
        for (ConstraintRange bound : other == null ? new ArrayList<ConstraintRange>() : other.bounds) {
            ConstraintRange current = bound;
            for (int i = 0; i < kept.size(); i++) {
                if (!kept.get(i).getValue().equals(current.getValue())) {
                    continue;
                }
                ConstraintRange[] both = kept.get(i).intersect(current, 0, context.getQuery());
                if (both.length == 0) {
                    return new ValueEntry(new ArrayList<>(), true);
                }
                if (both.length == 1) {
                    current = both[0];
                    kept.remove(i);
                    i = -1;
                }
            }
            kept.add(current);
        }
        return new ValueEntry(kept);
    }

    /** The entry of the bounds carried as far as the mode. */
    ValueEntry propagate(PropagationMode mode) {
        List<ConstraintRange> carried = new ArrayList<>();
        for (ConstraintRange bound : bounds) {
            if (bound.isAtLeast(mode)) {
                carried.add(bound);
            }
        }
        return new ValueEntry(carried, matchesNothing);
    }

    /** Ties the entry to the table it bounds, at the depth of the statement it is resolved in. */
    void bind(ResultSink table, int depth) {
        this.table = table;
        this.depth = depth;
    }

    List<ConstraintRange> getBounds() {
        return bounds;
    }

    ResultSink getTable() {
        return table;
    }

    int getDepth() {
        return depth;
    }
}

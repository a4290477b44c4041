package BriteTix;

import java.util.Hashtable;
import java.util.List;

/** A {@link SupportInfo} under the names of the clause analysis: status, values, request map and clauses. */
public interface PushdownResult extends QueryResult {
    SupportLevel getStatus();

    List<Object> getValues();

    Hashtable<Object, Object> getRequestMap();

    Hashtable<ClauseType, List<Object>> getClauses();

    @Override
    default SupportLevel getLevel() {
        return getStatus();
    }

    @Override
    default List<Object> getItems() {
        return getValues();
    }

    @Override
    default Hashtable<ClauseType, List<Object>> getPartialItems() {
        return getClauses();
    }

    @Override
    default Hashtable<Object, Object> getProperties() {
        return getRequestMap();
    }
}

package BriteTix;

import java.util.Hashtable;
import java.util.List;

/** What a pushdown analysis decided: how much the service can do and, per kind of clause, the parts left to the driver. */
public interface SupportInfo {
    SupportLevel getLevel();

    List<Object> getItems();

    Hashtable<ClauseType, List<Object>> getPartialItems();

    Hashtable<Object, Object> getProperties();
}

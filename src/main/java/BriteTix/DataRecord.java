package BriteTix;

import java.util.Map;

/** One record a row set holds: its values by name (a {@link Row} of a statement). */
public interface DataRecord {
    Map<String, String> getFields();
}

package BriteTix;

import java.util.Map;
import java.util.TreeMap;

/** The type and format a result is converted to, and the options the functions read. */
public class EvalSettings {
    public int targetType;
    public String targetFormat;
    private final Map<String, String> options = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public EvalSettings(int targetType, String targetFormat) {
        this.targetType = targetType;
        this.targetFormat = targetFormat;
    }

    public void set(PropertyKey key, String value) {
        options.put(key.name(), value);
    }

    public boolean getBoolean(PropertyKey key, boolean defaultValue) {
        return StringUtil.toBoolean(options.get(key.name()), defaultValue);
    }
}

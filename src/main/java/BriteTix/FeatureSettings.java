package BriteTix;

import java.util.EnumMap;
import java.util.Map;

/** Which FeatureFlags are on. */
public class FeatureSettings {
    public static final FeatureSettings instance = new FeatureSettings();

    private final Map<FeatureFlag, Boolean> flags = new EnumMap<>(FeatureFlag.class);

    public boolean isEnabled(FeatureFlag flag, boolean defaultValue) {
        return flags.getOrDefault(flag, defaultValue);
    }

    public void setEnabled(FeatureFlag flag, boolean enabled) {
        flags.put(flag, enabled);
    }
}

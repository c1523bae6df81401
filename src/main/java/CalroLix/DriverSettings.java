/*
 * Maps each DriverProperty to a text value in an EnumMap; getValue falls back to the caller's
 * default.
 */
package CalroLix;

import java.util.EnumMap;

/**
 * Values of the driver's settings; an unset one gives the caller's default.
 */
public class DriverSettings {
    /**
     * One shared instance for callers without their own settings; values set on it apply to all of
     * those callers.
     */
    public static final DriverSettings defaults = new DriverSettings();

    private final EnumMap<DriverProperty, String> values = new EnumMap<DriverProperty, String>(DriverProperty.class);

    public String getValue(DriverProperty property, String defaultValue) {
        return StringUtils.defaultIfEmpty(values.get(property), defaultValue);
    }

    public void setValue(DriverProperty property, String value) {
        values.put(property, value);
    }
}

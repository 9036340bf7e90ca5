/*
 * Tests one system property read through SystemProperties.get. An unset or empty value never
 * matches, a probe without values matches any value, and otherwise a substring match on any listed
 * value is enough. So value ab12 matches values {b1}, while an empty values array never matches.
 */
package app.emulator.detect;

import android.os.SystemProperties;

// A system property that shows an emulator: present at all (no values given) or holding one of the values
public final class PropertyProbe {
    private final String name;
    private final String[] values;

    public PropertyProbe(String name, String[] values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public boolean matches() {
        String value = SystemProperties.get(name);
        if (value == null || value.isEmpty()) {
            return false;
        }
        if (values == null) {
            return true;
        }
        for (String expected : values) {
            if (value.contains(expected)) {
                return true;
            }
        }
        return false;
    }
}

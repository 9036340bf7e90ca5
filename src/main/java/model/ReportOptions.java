/*
 * Keeps the caller's map as given, without copying, so later changes to that map show through
 * getValues.
 */
package model;

import java.util.Map;

// The options a report was made with, by name
public class ReportOptions {
    private final Map<String, ?> values;

    public ReportOptions(Map<String, ?> values) {
        this.values = values;
    }

    public Map<String, ?> getValues() {
        return values;
    }
}

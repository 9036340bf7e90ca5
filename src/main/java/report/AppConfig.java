/*
 * addDetail and getExtra share one JSONObject, which stays in place for as long as this object
 * does.
 */
package report;

import org.json.JSONException;
import org.json.JSONObject;

// Shared by all checks of one start; collects what they record
public class AppConfig {
    private final JSONObject extra = new JSONObject();

    public void addDetail(String key, Object value) {
        try {
            // accumulate stores a first value as it is and turns any repeat of a key into an
            // array, so adding "a" twice to one key gives ["a","a"].
            extra.accumulate(key, value);
        } catch (JSONException ignored) {
        }
    }

    public JSONObject getExtra() {
        return extra;
    }
}

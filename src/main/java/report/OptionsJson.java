/*
 * Converts a ReportOptions map into a JSONObject through org.json's map constructor.
 */
package report;

import org.json.JSONObject;

import model.ReportOptions;

public class OptionsJson {
    public JSONObject toJson(ReportOptions options) {
        return new JSONObject(options.getValues());
    }
}

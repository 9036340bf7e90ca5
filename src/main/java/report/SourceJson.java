/*
 * Serializes only the identity part of a ReportSource, through IdentityJson; channel, key, details
 * and extra are left out.
 */
package report;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.info.IdentityJson;
import model.ReportSource;

public class SourceJson {
    public JSONObject toJson(ReportSource source) throws JSONException {
        return new IdentityJson(source.getIdentity()).toJson();
    }
}

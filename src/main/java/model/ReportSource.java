/*
 * Immutable bundle of five values fixed at construction, each with a getter. toJson writes only
 * channel and appKey, under keys from StringCipher; identity, details and extra are left out, and
 * SourceJson serializes the identity on its own.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.info.IdentitySource;
import app.util.crypt.StringCipher;
import report.AppConfig;

// Who a report is for: the channel and app key, the device identity, the checks' details and any extra value
public class ReportSource {
    private final String channel;
    private final String appKey;
    private final IdentitySource identity;
    private final AppConfig details;
    private final Object extra;

    public ReportSource(String channel, String appKey, IdentitySource identity, AppConfig details, Object extra) {
        this.channel = channel;
        this.appKey = appKey;
        this.identity = identity;
        this.details = details;
        this.extra = extra;
    }

    public String getChannel() {
        return channel;
    }

    public String getAppKey() {
        return appKey;
    }

    public IdentitySource getIdentity() {
        return identity;
    }

    public AppConfig getDetails() {
        return details;
    }

    public Object getExtra() {
        return extra;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // In org.json, put with a null value removes the key, so a null channel or appKey leaves
        // that key out of the result.
        json.put(StringCipher.decrypt(""), channel);
        json.put(StringCipher.decrypt(""), appKey);
        return json;
    }
}

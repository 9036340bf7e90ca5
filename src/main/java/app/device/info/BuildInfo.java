/*
 * Builds a JSON object holding the OS release, manufacturer and model from android.os.Build, under
 * key names decoded through StringCipher; each call reads Build afresh.
 */
package app.device.info;

import android.os.Build;

import app.util.crypt.StringCipher;

import org.json.JSONException;
import org.json.JSONObject;

public final class BuildInfo {
    static {
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(StringCipher.decrypt(""), Build.VERSION.RELEASE);
        json.put(StringCipher.decrypt(""), Build.MANUFACTURER);
        json.put(StringCipher.decrypt(""), Build.MODEL);
        return json;
    }
}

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
        JSONObject jSONObject = new JSONObject();
        jSONObject.put(StringCipher.decrypt(""), Build.VERSION.RELEASE);
        jSONObject.put(StringCipher.decrypt(""), Build.MANUFACTURER);
        jSONObject.put(StringCipher.decrypt(""), Build.MODEL);
        return jSONObject;
    }
}

/*
 * Each toJson call runs the three Natives probes again, reading their files afresh, and records
 * the answers as booleans under keys from StringCipher.
 */
package report;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.crypt.StringCipher;
import com.zallador.talsec_security.security.Natives;

// What the low-level probes show about this device
public class NativeInfo {
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(StringCipher.decrypt(""), Natives.INSTANCE.hasSuBinary());
        json.put(StringCipher.decrypt(""), Natives.INSTANCE.hasHookLibrary());
        json.put(StringCipher.decrypt(""), Natives.INSTANCE.isEmulator());
        return json;
    }
}

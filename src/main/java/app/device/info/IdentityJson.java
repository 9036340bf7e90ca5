package app.device.info;

import app.util.crypt.StringCipher;

import org.json.JSONException;
import org.json.JSONObject;

public final class IdentityJson {
    private final String primaryId;
    private final String secondaryId;
    private final String tertiaryId;

    static {
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
    }

    public IdentityJson(IdentitySource identitySource) {
        this.primaryId = identitySource.getPrimaryId();
        this.secondaryId = identitySource.getSecondaryId();
        this.tertiaryId = identitySource.getTertiaryId();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        String primary = this.primaryId;
        if (primary != null) {
            jSONObject.put(StringCipher.decrypt(""), primary);
        }
        String secondary = this.secondaryId;
        if (secondary != null) {
            jSONObject.put(StringCipher.decrypt(""), secondary);
        }
        String tertiary = this.tertiaryId;
        if (tertiary != null) {
            jSONObject.put(StringCipher.decrypt(""), tertiary);
        }
        return jSONObject;
    }
}

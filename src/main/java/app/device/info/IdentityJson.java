/*
 * Takes a snapshot of the three ids of an IdentitySource when it is constructed and turns them
 * into a JSON object. Only non-null ids are added, so an absent id leaves no key at all.
 */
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

    /**
     * Each id is read once here, so later changes in the source do not reach toJson.
     */
    public IdentityJson(IdentitySource identitySource) {
        this.primaryId = identitySource.getPrimaryId();
        this.secondaryId = identitySource.getSecondaryId();
        this.tertiaryId = identitySource.getTertiaryId();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (this.primaryId != null) {
            json.put(StringCipher.decrypt(""), this.primaryId);
        }
        if (this.secondaryId != null) {
            json.put(StringCipher.decrypt(""), this.secondaryId);
        }
        if (this.tertiaryId != null) {
            json.put(StringCipher.decrypt(""), this.tertiaryId);
        }
        return json;
    }
}

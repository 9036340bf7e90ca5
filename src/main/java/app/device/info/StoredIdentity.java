/*
 * A PreferenceStore bound to a decoded preferences file name, exposing one id stored under a
 * decoded key.
 */
package app.device.info;

import android.content.Context;

import app.util.crypt.StringCipher;

public class StoredIdentity extends PreferenceStore {
    static {
        StringCipher.decrypt("");
        StringCipher.decrypt("");
    }

    public StoredIdentity(Context context) {
        super(context, StringCipher.decrypt(""));
    }

    public String getStoredId() {
        // Returns null when that key has never been written.
        if (contains(StringCipher.decrypt(""))) {
            return get(StringCipher.decrypt(""));
        }
        return null;
    }
}

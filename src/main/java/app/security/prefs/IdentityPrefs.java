/*
 * Adds a per-install identifier and the flag byte array to the hashed store. The identifier is a
 * random UUID created on the first construction and read back on later ones. The flag bytes are
 * kept as Base64 under KEY_FLAGS. FlagStore loads them once through getBytes and saves them
 * through putBytes.
 */
package app.security.prefs;

import app.device.info.AssetDigestCache;
import app.util.crypt.StringCipher;

import android.content.Context;
import android.util.Base64;

import java.util.UUID;

public final class IdentityPrefs extends HashedPrefs {
    private static final String KEY_FLAGS = StringCipher.decrypt("");
    private static final String ID_FILE = StringCipher.decrypt("");
    private static final String KEY_ID = StringCipher.decrypt("");

    private final AssetDigestCache store;
    private final String installId;

    public IdentityPrefs(Context context) {
        // The parent constructor has already run its migration, so migrated entries count in the
        // check for an existing identifier.
        super(context);
        if (!contains(KEY_ID)) {
            installId = UUID.randomUUID().toString();
            put(KEY_ID, installId);
        } else {
            installId = get(KEY_ID);
        }
        store = new AssetDigestCache(context, ID_FILE, KEY_FLAGS);
    }

    public String getInstallId() {
        return installId;
    }

    public void putBytes(byte[] bytes) {
        put(KEY_FLAGS, Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    public byte[] getBytes() {
        if (!contains(KEY_FLAGS)) {
            // Nothing stored yet yields a fresh two-byte zero array, so every flag reads as
            // cleared.
            return new byte[2];
        }
        return Base64.decode(get(KEY_FLAGS), Base64.NO_WRAP);
    }

    public String getStoreId() {
        return store.getFilePath();
    }
}

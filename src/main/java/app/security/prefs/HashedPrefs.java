/*
 * Wraps PreferenceStore so that writes use a Base64 digest of each key instead of the raw key,
 * while reads fall back to the raw key. On construction, unless the LEGACY_FILE marker is present,
 * the entries of a legacy SharedPreferences file are copied in under hashed keys. The legacy file
 * is then cleared and the marker stored. contains is built on get, so it sees both hashed and raw
 * entries.
 */
package app.security.prefs;

import app.device.info.PreferenceStore;
import app.util.crypt.StringCipher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Map;

public class HashedPrefs extends PreferenceStore {
    private static final String HASH_ALG = StringCipher.decrypt("");
    private static final String LEGACY_FILE = StringCipher.decrypt("");

    public HashedPrefs(Context context) {
        // The name given to the parent store is itself hashed with hashKey.
        super(context, hashKey(StringCipher.decrypt("")));
        // contains is the overridden version, so a marker stored under either the hashed key or
        // the raw key stops the migration.
        if (!contains(LEGACY_FILE)) {
            migrate(context);
        }
    }

    // Falls back to the raw key when hashing fails.
    private static String hashKey(String raw) {
        String digest;
        try {
            MessageDigest md = MessageDigest.getInstance(HASH_ALG);
            // hashKey is deterministic, so put and get reach the same entry. If hashing fails,
            // both use the raw key instead.
            byte[] hashed = md.digest(raw.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            digest = Base64.encodeToString(hashed, Base64.NO_WRAP);
        } catch (Exception e) {
            digest = raw;
        }
        return digest;
    }

    private void migrate(Context context) {
        try {
            SharedPreferences legacy = context.getSharedPreferences(LEGACY_FILE, Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : legacy.getAll().entrySet()) {
                // A non-String value throws ClassCastException, which ends the migration before
                // the clear and the marker. The copy is then repeated on the next construction.
                put(entry.getKey(), (String) entry.getValue());
            }
            SharedPreferences.Editor editor = legacy.edit();
            editor.clear();
            editor.apply();
            // The marker is written last, only after the legacy file has been cleared.
            put(LEGACY_FILE, StringCipher.decrypt(""));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void put(String key, String value) {
        super.put(hashKey(key), value);
    }

    @Override
    public boolean contains(String key) {
        return get(key) != null;
    }

    @Override
    public String get(String key) {
        String hashed = hashKey(key);
        // Entries under the hashed key take precedence over the raw key.
        if (super.contains(hashed)) {
            return super.get(hashed);
        }
        // The raw-key lookup lets entries that were stored without hashing still be read.
        return super.get(key);
    }
}

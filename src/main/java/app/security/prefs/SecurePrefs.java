/*
 * Keeps a device identifier and a public key in a HashedPrefs store, both under keys derived from
 * KEY. The public key is saved as Base64 of its encoded form and is rebuilt with KeyFactory for
 * ALG from an X.509 spec. Both getters return null when their entry is absent.
 */
package app.security.prefs;

import app.util.crypt.StringCipher;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class SecurePrefs {
    private static final String ALG = StringCipher.decrypt("");
    private static final String KEY = StringCipher.decrypt("");
    // the public key has its own entry beside the value under KEY
    private static final String KEY_PUBLIC = KEY + "_public";
    private final HashedPrefs store;

    public SecurePrefs(Context context) {
        store = new HashedPrefs(context);
    }

    public void putDeviceId(String value) {
        // Calling this again overwrites the previous identifier.
        store.put(KEY, value);
    }

    public void putPublicKey(PublicKey key) {
        String encoded = Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
        store.put(KEY_PUBLIC, encoded);
    }

    public boolean hasDeviceId() {
        return store.contains(KEY);
    }

    public String getDeviceId() {
        if (!store.contains(KEY)) {
            return null;
        }
        return store.get(KEY);
    }

    public PublicKey getPublicKey() {
        if (!store.contains(KEY_PUBLIC)) {
            return null;
        }
        // Decoding happens outside the try, so a malformed stored string makes Base64.decode throw
        // IllegalArgumentException instead of returning null.
        byte[] bytes = Base64.decode(store.get(KEY_PUBLIC), Base64.NO_WRAP);
        try {
            KeyFactory factory = KeyFactory.getInstance(ALG);
            // X509EncodedKeySpec reads the SubjectPublicKeyInfo form that getEncoded commonly
            // produces for public keys.
            return factory.generatePublic(new X509EncodedKeySpec(bytes));
        } catch (Exception e) {
            // Intentionally swallow the exception and return null to indicate missing/invalid key.
            return null;
        }
    }
}

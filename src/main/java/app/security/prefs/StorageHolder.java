/*
 * Builds one IdentityPrefs and one StoredIdentity from the same Context and returns those same
 * instances on every getter call.
 */
package app.security.prefs;

import app.device.info.StoredIdentity;

import android.content.Context;

public class StorageHolder {
    private final IdentityPrefs prefs;
    private final StoredIdentity store;

    public StorageHolder(Context context) {
        // Creating IdentityPrefs first runs its migration and identifier setup before
        // StoredIdentity is created.
        prefs = new IdentityPrefs(context);
        store = new StoredIdentity(context);
    }

    public IdentityPrefs getIdentityPrefs() {
        return prefs;
    }

    public StoredIdentity getStoredIdentity() {
        return store;
    }
}

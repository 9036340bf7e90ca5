/*
 * Wraps one private SharedPreferences file, named by the caller, to store and read string values
 * by key.
 */
package app.device.info;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString(key, value);
        // apply updates memory at once and writes to disk in the background, so a read right after
        // put already sees the value.
        edit.apply();
    }

    public boolean contains(String key) {
        return this.prefs.contains(key);
    }

    public String get(String key) {
        // Returns null when the key is absent.
        return this.prefs.getString(key, null);
    }
}

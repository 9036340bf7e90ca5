/*
 * Holds fixed lookup tables for the settings checks, built once when the class is first loaded.
 * Seven string arrays of different sizes hold keys whose text comes from decrypted strings. A
 * separate probe table pairs each decrypted name with an array of decrypted values, or with null.
 * Nothing here is computed at run time beyond decryption, and no method reads or changes the
 * tables.
 */
package app.emulator.detect;

public final class SettingsConstants {

    /**
     * The arrays hold 10, 5, 8, 9, 7, 7 and 4 entries, from primaryKeys through septenaryKeys.
     * Code that loops over them should use length, because the sizes differ.
     */
    public static final String[] primaryKeys;
    public static final String[] secondaryKeys;
    public static final String[] tertiaryKeys;
    public static final String[] quaternaryKeys;
    public static final String[] quinaryKeys;
    public static final String[] senaryKeys;
    public static final String[] septenaryKeys;
    /**
     * Holds 18 probes. The first thirteen carry between one and five values each, for example
     * three for the seventh probe and five for the thirteenth. The last five pass null rather than
     * an array, so any code that reads a probe's values has to allow for null.
     */
    public static final PropertyProbe[] propertyProbes;

    /**
     * The constructor keeps no state, so every instance shares the same static tables.
     */
    public SettingsConstants() {
    }

    static {
        app.util.crypt.StringCipher.decrypt("");
        app.util.crypt.StringCipher.decrypt("");
        app.util.crypt.StringCipher.decrypt("");
        app.util.crypt.StringCipher.decrypt("");
        app.util.crypt.StringCipher.decrypt("");
        app.util.crypt.StringCipher.decrypt("");
        app.util.crypt.StringCipher.decrypt("");
        app.util.crypt.StringCipher.decrypt("");
        // The final modifier only fixes which array each field points to. Its elements can still
        // be reassigned by any code that holds the public field, and that change would be seen by
        // every later reader.
        primaryKeys = new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")};
        secondaryKeys = new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")};
        tertiaryKeys = new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")};
        quaternaryKeys = new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")};
        quinaryKeys = new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")};
        senaryKeys = new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")};
        septenaryKeys = new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")};
        // Probes are created in order, so a probe's position in the array stays the same on every
        // run as long as entries are not reordered.
        propertyProbes = new PropertyProbe[]{new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), new String[]{app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("")}), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), null), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), null), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), null), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), null), new PropertyProbe(app.util.crypt.StringCipher.decrypt(""), null)};
    }
}

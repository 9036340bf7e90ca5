/*
 * Every flag sits in byte 0, from ROOTED at bit 0 to INTEGRITY at bit 5, so two bits of that byte
 * are still unused.
 */
package app.security.prefs;

public final class FlagKeys {
    private FlagKeys() {
    }

    // Where each flag is kept in FlagStore's bytes
    public enum FlagKey {
        ROOTED(0, 0),
        ROOT(0, 1),
        SECONDARY(0, 2),
        TERTIARY(0, 3),
        SETTINGS_CHECK(0, 4),
        INTEGRITY(0, 5);

        public final int index;
        public final int bit;

        FlagKey(int index, int bit) {
            this.index = index;
            this.bit = bit;
        }
    }
}

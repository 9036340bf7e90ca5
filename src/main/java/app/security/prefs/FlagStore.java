/*
 * Keeps the flag bits in a byte array loaded once from IdentityPrefs and writes the whole array
 * back after each bit change. Each FlagKey names a byte index and a bit within it. Indexes beyond
 * the array length throw; the default array from getBytes has two bytes.
 */
package app.security.prefs;

public class FlagStore {
    private final IdentityPrefs holder;
    private final byte[] bytes;

    public FlagStore(IdentityPrefs holder) {
        this.holder = holder;
        this.bytes = holder.getBytes();
    }

    private void save() {
        holder.putBytes(bytes);
    }

    private void setBit(int index, int bit) {
        // For example, bit 3 on byte 0x01 gives 0x01 | 0x08 = 0x09, and clearBit with bit 3 turns
        // 0x09 back into 0x01.
        bytes[index] = (byte) (bytes[index] | (1 << bit));
    }

    private void clearBit(int index, int bit) {
        bytes[index] = (byte) (bytes[index] & ~(1 << bit));
    }

    private void updateBit(int index, int bit, boolean on) {
        if (on) {
            setBit(index, bit);
        } else {
            clearBit(index, bit);
        }
        save();
    }

    public void updateFlag(FlagKeys.FlagKey flagKey, boolean on) {
        updateBit(flagKey.index, flagKey.bit, on);
    }
}

/*
 * Checks whether a key pair in the platform key store is still intact and whether the device
 * identifier has changed. On its first run it saves the device ID and, through generateKeyPair, a
 * public key in SecurePrefs. Later runs compare the current ID with the saved one and encrypt a
 * random UUID with the saved public key, then try to decrypt it with the key store's private key.
 * The two checks are combined in collectState into a CheckResult, which runVerification passes
 * through guard to the base handleResult. Any mismatch also stores a text note through putString.
 */
package app.security.keystore;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.UUID;

import javax.crypto.Cipher;

public class RsaKeyStoreChecker extends KeyStoreTaskBase {

    private final app.security.prefs.SecurePrefs prefs;

    public RsaKeyStoreChecker(report.AppConfig config, app.core.security.engine.task.Logger logger, Context context) {
        super(config, logger);
        this.prefs = new app.security.prefs.SecurePrefs(context);
    }

    /**
     * Returns null if the entry cannot be read or is not a private key entry; checkKeyStore then
     * treats null as a reason to make a new pair.
     */
    private KeyStore.PrivateKeyEntry getPrivateKeyEntry(KeyStore store) {
        try {
            KeyStore.Entry entry = store.getEntry(app.util.crypt.StringCipher.decrypt(""), null);
            return entry instanceof KeyStore.PrivateKeyEntry ? (KeyStore.PrivateKeyEntry)entry : null;
        } catch (Exception e) {
            return null;
        }
    }

    // Replaces the key pair in the key store and remembers the new public key
    private void generateKeyPair(KeyStore store, Context context) {
        try {
            if (store.containsAlias(app.util.crypt.StringCipher.decrypt(""))) {
                store.deleteEntry(app.util.crypt.StringCipher.decrypt(""));
            }

            KeyPairGenerator generator = KeyPairGenerator.getInstance(app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""));
            // KeyGenParameterSpec needs API 23, older devices use KeyPairGeneratorSpec
            generator.initialize(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? (new KeyGenParameterSpec.Builder(app.util.crypt.StringCipher.decrypt(""), KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)).setKeySize(2048).setEncryptionPaddings(app.util.crypt.StringCipher.decrypt("")).setUserAuthenticationRequired(false).build()
                    : new KeyPairGeneratorSpec.Builder(context).setAlias(app.util.crypt.StringCipher.decrypt("")).setKeySize(2048).build());
            // The public key is saved only if the alias now exists, so prefs never hold a key that
            // has no private half in the store.
            PublicKey publicKey = generator.generateKeyPair().getPublic();
            if (store.containsAlias(app.util.crypt.StringCipher.decrypt(""))) {
                this.prefs.putPublicKey(publicKey);
            }
        } catch (Exception e) {
        }

    }

    // Encrypts with the stored public key and checks that the key store's private key decrypts it back
    private boolean matchesKeyPair(PublicKey publicKey, KeyStore.PrivateKeyEntry entry, String text) {
        try {
            Cipher cipher = Cipher.getInstance(app.util.crypt.StringCipher.decrypt(""));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            cipher = Cipher.getInstance(app.util.crypt.StringCipher.decrypt(""));
            cipher.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
            byte[] decrypted = cipher.doFinal(encrypted);
            String result = new String(decrypted, StandardCharsets.UTF_8);
            return text.equals(result);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only when both a current ID and a saved ID exist and they differ. A null
     * current ID returns false and leaves prefs untouched. The first non-null ID is saved and
     * counts as unchanged. Example: saved "a1" and current "b2" stores a note containing both and
     * returns true. The saved ID is never replaced afterward, so every later run compares against
     * the first one.
     */
    private boolean hasDeviceIdChanged(Context context) {
        String deviceId = app.printer.service.device.info.identity.DeviceIdProvider.readId(context);
        if (deviceId == null) {
            return false;
        } else if (this.prefs.hasDeviceId()) {
            String storedId = this.prefs.getDeviceId();
            if (!deviceId.equals(storedId)) {
                this.putString(app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt("") + storedId + app.util.crypt.StringCipher.decrypt("") + deviceId);
                return true;
            } else {
                return false;
            }
        } else {
            this.prefs.putDeviceId(deviceId);
            return false;
        }
    }

    /**
     * Outcomes: no saved public key generates a pair and returns (false, false); a missing alias
     * records a note, regenerates, and returns (false, true); an unreadable entry regenerates and
     * returns (false, false); a failed round trip records a note and returns (true, false) without
     * regenerating, so later runs keep failing; any exception returns (false, false).
     */
    private RsaKeyStoreChecker.KeyState checkKeyStore(Context context) {
        try {
            KeyStore store = KeyStore.getInstance(app.util.crypt.StringCipher.decrypt(""));
            // load(null) must be called before the store is queried; without it, containsAlias and
            // getEntry would throw and the check would fall through to (false, false).
            store.load(null);
            PublicKey publicKey = this.prefs.getPublicKey();
            if (publicKey == null) {
                this.generateKeyPair(store, context);
                return new RsaKeyStoreChecker.KeyState(false, false);
            } else if (!store.containsAlias(app.util.crypt.StringCipher.decrypt(""))) {
                this.putString(app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""));
                this.generateKeyPair(store, context);
                return new RsaKeyStoreChecker.KeyState(false, true);
            } else {
                KeyStore.PrivateKeyEntry entry = this.getPrivateKeyEntry(store);
                if (entry == null) {
                    this.generateKeyPair(store, context);
                    return new RsaKeyStoreChecker.KeyState(false, false);
                } else {
                    // A fresh random UUID on each run means the round trip can succeed only if the
                    // two keys match.
                    String sample = UUID.randomUUID().toString();
                    if (!this.matchesKeyPair(publicKey, entry, sample)) {
                        this.putString(app.util.crypt.StringCipher.decrypt(""), app.util.crypt.StringCipher.decrypt(""));
                        return new RsaKeyStoreChecker.KeyState(true, false);
                    } else {
                        return new RsaKeyStoreChecker.KeyState(false, false);
                    }
                }
            }
        } catch (Exception e) {
            return new RsaKeyStoreChecker.KeyState(false, false);
        }
    }

    /**
     * The device ID is checked before the key store. All three CheckResult arguments are true when
     * nothing changed. Example: a missing alias gives state (false, true), so keyValid is true and
     * keyKept is false.
     */
    private app.core.security.engine.task.CheckResult collectState(Context context) {
        boolean deviceIdUnchanged = !this.hasDeviceIdChanged(context);
        RsaKeyStoreChecker.KeyState state = this.checkKeyStore(context);
        boolean keyValid = !RsaKeyStoreChecker.KeyState.isInvalidated(state);
        boolean keyKept = !RsaKeyStoreChecker.KeyState.isRegenerated(state);
        return new app.core.security.engine.task.CheckResult(deviceIdUnchanged, keyValid, keyKept);
    }

    @Override
    public void run(Context context) {
        this.runVerification(context);
    }

    public void runVerification(Context context) {
        // collectState runs inside guard. Its result is then passed to
        // KeyStoreTaskBase.handleResult, which records it and marks and logs it if it is detected.
        super.handleResult(this.guard(() -> this.collectState(context)));
    }

    static {
        app.util.crypt.StringCipher.decrypt("");
        app.util.crypt.StringCipher.decrypt("");
        app.util.crypt.StringCipher.decrypt("");
    }

    /**
     * An immutable pair of outcome bits from checkKeyStore. The static accessors read a given
     * instance.
     */
    public static class KeyState {
        private final boolean invalidated;
        private final boolean regenerated;

        public KeyState(boolean invalidated, boolean regenerated) {
            this.invalidated = invalidated;
            this.regenerated = regenerated;
        }

        public static boolean isInvalidated(RsaKeyStoreChecker.KeyState state) {
            return state.invalidated;
        }

        public static boolean isRegenerated(RsaKeyStoreChecker.KeyState state) {
            return state.regenerated;
        }
    }
}

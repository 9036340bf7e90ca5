/*
 * Builds an IdentityLookup for the current device: it hashes the config version and four build
 * strings into a Base64 token, then pairs that token with a DeviceIdProvider holding the Android
 * id and the instance id.
 */
package app.printer.service.device.info.identity;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.support.identity.config.IdentityConfig;
import app.util.crypt.StringCipher;

public final class IdentityLoader {
    private IdentityLoader() {
    }

    // The device ids plus a token: a digest of the config version and the device's build fields
    public static IdentityLookup load(Context context, IdentityConfig config) throws NoSuchAlgorithmException {
        // The algorithm name comes from StringCipher; if getInstance does not know it, getInstance
        // throws the NoSuchAlgorithmException the method declares.
        MessageDigest digest = MessageDigest.getInstance(StringCipher.decrypt(""));
        // Only the low eight bits of the version enter the digest, so versions 1 and 257 (0x101)
        // give the same token.
        digest.update((byte) config.getVersion());
        for (String field : new String[]{Build.FINGERPRINT, Build.MANUFACTURER, Build.MODEL, Build.HARDWARE}) {
            digest.update(String.valueOf(field).getBytes(StandardCharsets.UTF_8));
        }
        String token = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        return new IdentityLookup(new DeviceIdProvider(DeviceIdProvider.readId(context), DeviceIdProvider.generateId()), token);
    }
}

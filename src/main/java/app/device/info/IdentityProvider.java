/*
 * Supplies device ids by asking IdentityLoader for a lookup and keeping its device id provider and
 * token. The primary and secondary ids come from that provider, and the tertiary id is the token.
 * If loading throws, a DeviceIdProvider built from a stored id and a newly generated one takes
 * over, and the token stays null unless it was already set.
 */
package app.device.info;

import android.content.Context;

import app.util.crypt.StringCipher;
import app.printer.service.device.info.identity.DeviceIdProvider;
import app.printer.service.device.info.identity.IdentityLoader;
import app.printer.service.device.info.identity.IdentityLookup;
import app.support.identity.config.IdentityConfig;

public class IdentityProvider implements IdentitySource {
    private DeviceIdProvider deviceIdProvider;
    private String token;

    @Override
    public String getSecondaryId() {
        return this.deviceIdProvider.getSecondaryId();
    }

    @Override
    public String getTertiaryId() {
        return this.token;
    }

    public IdentityProvider(Context context) {
        try {
            IdentityLookup lookup = IdentityLoader.load(context, new IdentityConfig(3));
            this.deviceIdProvider = lookup.getDeviceIdProvider();
            this.token = lookup.getToken();
        } catch (Exception e) {
            // The null check keeps a provider that was already obtained before a later step, such
            // as getToken, threw.
            if (this.deviceIdProvider == null) {
                this.deviceIdProvider = new DeviceIdProvider(DeviceIdProvider.readId(context), DeviceIdProvider.generateId());
            }
        }
    }

    @Override
    public String getPrimaryId() {
        return this.deviceIdProvider.getPrimaryId();
    }

    @Override
    public String toString() {
        // Puts each id between decoded separator strings and uses a decoded placeholder for any id
        // that is null.
        StringBuilder sb = new StringBuilder();
        sb.append(StringCipher.decrypt(""));
        sb.append(getPrimaryId() == null ? StringCipher.decrypt("") : getPrimaryId());
        sb.append(StringCipher.decrypt(""));
        sb.append(getSecondaryId() == null ? StringCipher.decrypt("") : getSecondaryId());
        sb.append(StringCipher.decrypt(""));
        sb.append(getTertiaryId() == null ? StringCipher.decrypt("") : getTertiaryId());
        sb.append(StringCipher.decrypt(""));
        return sb.toString();
    }
}

/*
 * Immutable pair returned by IdentityLoader.load: the device ids and the token derived from the
 * build fields.
 */
package app.printer.service.device.info.identity;

public final class IdentityLookup {
    private final DeviceIdProvider deviceIdProvider;
    private final String token;

    public IdentityLookup(DeviceIdProvider deviceIdProvider, String token) {
        this.deviceIdProvider = deviceIdProvider;
        this.token = token;
    }

    public DeviceIdProvider getDeviceIdProvider() {
        return deviceIdProvider;
    }

    public String getToken() {
        return token;
    }
}

/*
 * Pairs two id strings for a device. readId takes the platform's Android id from secure settings
 * and generateId asks UuidHolder. A caller then builds an instance from the two, as IdentityLoader
 * does, with the Android id as primary and the instance id as secondary.
 */
package app.printer.service.device.info.identity;

import android.content.Context;
import android.provider.Settings;

import app.device.info.UuidHolder;

public class DeviceIdProvider {
    private final String primaryId;
    private final String secondaryId;

    public DeviceIdProvider(String primaryId, String secondaryId) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
    }

    // The device's Android id, null when it has none
    public static String readId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // An id for this run of the app
    public static String generateId() {
        return UuidHolder.getInstanceId();
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }
}

/*
 * Gives out one random UUID string per process, created on the first request.
 */
package app.device.info;

import java.util.UUID;

public class UuidHolder {
    private static volatile String instanceId;

    public static String getInstanceId() {
        // Double-checked locking on the volatile field makes concurrent first calls all get the
        // same value.
        if (instanceId == null) {
            synchronized (UuidHolder.class) {
                if (instanceId == null) {
                    instanceId = UUID.randomUUID().toString();
                }
            }
        }
        return instanceId;
    }
}

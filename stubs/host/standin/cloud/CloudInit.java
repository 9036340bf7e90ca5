// Test and example support for the cloud stand-in (CloudServer): gives the Robolectric app the manifest meta-data
// the SDK reads (LANLAVO_AppId/AppKey/AppSecret) and runs LanlavoApi.init, waiting for its initStatus.
package standin.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.lanlavo.sdk.client.LanlavoApi;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CloudInit {

    /** What initStatus reported. */
    public static final class Status {
        public final boolean success;
        public final String msg;

        Status(boolean success, String msg) {
            this.success = success;
            this.msg = msg;
        }
    }

    private CloudInit() {
    }

    /** Sets the app's manifest meta-data; a null value leaves that key out. */
    public static void setAppMetaData(Context context, String appId, String appKey, String appSecret) {
        Bundle metaData = new Bundle();
        if (appId != null) metaData.putString("LANLAVO_AppId", appId);
        if (appKey != null) metaData.putString("LANLAVO_AppKey", appKey);
        if (appSecret != null) metaData.putString("LANLAVO_AppSecret", appSecret);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /** Calls LanlavoApi.init(context, listener) and waits (up to 10 s) for initStatus. */
    public static Status init(Context context) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Status[] status = new Status[1];
        LanlavoApi.init(context, (success, msg) -> {
            status[0] = new Status(success, msg);
            done.countDown();
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("initStatus was not called");
        }
        return status[0];
    }

    /**
     * Starts a CloudServer, gives the app an id, key and secret and initialises the SDK against it.
     * Close the returned server when done.
     */
    public static CloudServer initSdk(Context context) throws Exception {
        CloudServer cloud = CloudServer.start();
        setAppMetaData(context, "app-id", "app-key", "app-secret");
        Status status = init(context);
        if (!status.success) {
            cloud.close();
            throw new AssertionError("SDK init failed: " + status.msg);
        }
        return cloud;
    }
}

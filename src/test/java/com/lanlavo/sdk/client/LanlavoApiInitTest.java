/*
 * Checks SDK initialisation against a local CloudServer started before and closed after each test.
 * With an app id, key and secret in the app metadata, CloudInit.init succeeds with an empty
 * message, marks ClientConfig as initialised and sets the searcher's name filters to the server's
 * device names. If either the id or the key is missing, init fails with a message and the client
 * stays uninitialised.
 */
package com.lanlavo.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.search.DeviceSearcher;
import standin.cloud.CloudInit;
import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LanlavoApiInitTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.start();
    }

    @After
    public void stopCloud() {
        cloud.close();
    }

    @Test
    public void initFetchesTokenAndDeviceNames() throws Exception {
        CloudInit.setAppMetaData(context, "app-id", "app-key", "app-secret");

        CloudInit.Status status = CloudInit.init(context);

        assertTrue(status.msg, status.success);
        // An empty message marks success; the failure case expects a non-empty one.
        assertEquals("", status.msg);
        assertTrue(ClientConfig.isInitialized());
        // The device names the server returns become the name filters used by later searches.
        assertEquals(cloud.deviceNames(), DeviceSearcher.getInstance().getNameFilters());
    }

    @Test
    public void initFailsWhenTheAppHasNoIdOrKey() throws Exception {
        CloudInit.setAppMetaData(context, "app-id", null, "app-secret");

        CloudInit.Status status = CloudInit.init(context);

        assertFalse(status.success);
        assertNotEquals("", status.msg);
        assertFalse(ClientConfig.isInitialized());

        // The missing-id case reuses the same context after the failed init and must fail as well.
        CloudInit.setAppMetaData(context, null, "app-key", "app-secret");
        assertFalse(CloudInit.init(context).success);
    }
}

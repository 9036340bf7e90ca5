/*
 * Starts SFcmMessagingService with Robolectric and checks that only messages carrying _sid=SFMC
 * are forwarded to the Marketing Cloud SDK's PushMessageManager, and that a new FCM token is
 * handed to it. The manager is fetched once through SFMCSdk.requestSdk, and handled messages are
 * counted relative to what the manager already held.
 */
package co.weldadex.dash_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SFcmMessagingServiceTest {

    @Test
    public void forwardsMarketingCloudPushesAndTokensOnly() {
        SFcmMessagingService service = Robolectric.setupService(SFcmMessagingService.class);
        PushMessageManager[] manager = new PushMessageManager[1];
        // The one-element array lets the lambda pass the manager out; the next line reads it at
        // once, so the callback must already have run.
        SFMCSdk.Companion.requestSdk(sdk -> sdk.mp(module -> manager[0] = module.getPushMessageManager()));
        // Counting from here keeps messages handled before this test out of the comparison.
        int before = manager[0].getHandledMessages().size();

        RemoteMessage push = message("_sid", "SFMC");
        service.onMessageReceived(push);
        // Without the _sid key this message must not be forwarded, so the count rises by one only.
        service.onMessageReceived(message("from", "another-sender"));
        service.onNewToken("token-1");

        assertEquals(before + 1, manager[0].getHandledMessages().size());
        // assertSame requires the very RemoteMessage object that was passed in.
        assertSame(push, manager[0].getHandledMessages().get(before));
        assertEquals("token-1", manager[0].getPushToken());
    }

    private static RemoteMessage message(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return new RemoteMessage(bundle);
    }
}

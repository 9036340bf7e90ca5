/*
 * Creates SFcmMessagingService through Robolectric and hands it a new token and two pushes, one
 * carrying _sid and one from another sender. It then asks SFMCSdk for its push message manager and
 * prints the token and every message that manager holds, so the output shows which deliveries
 * reached it.
 */
package starts.push;

import android.os.Bundle;

import co.weldadex.dash_mobile.SFcmMessagingService;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start of the push service: Android creates it, Firebase hands it a token and two pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceStart {

    @Test
    public void run() {
        // setupService builds the service and runs onCreate before any callback is delivered.
        SFcmMessagingService service = Robolectric.setupService(SFcmMessagingService.class);

        service.onNewToken("fcm-token-7f3a");
        System.out.println("delivered: new token fcm-token-7f3a");
        Bundle mc = new Bundle();
        mc.putString("_sid", "SFMC");
        mc.putString("alert", "Your order has shipped");
        service.onMessageReceived(new RemoteMessage(mc));
        System.out.println("delivered: Marketing Cloud push " + mc);
        Bundle other = new Bundle();
        other.putString("from", "another-sender");
        other.putString("alert", "Hello");
        service.onMessageReceived(new RemoteMessage(other));
        System.out.println("delivered: other push " + other);

        // Only the push message manager of the module given to the inner callback is read here.
        SFMCSdk.Companion.requestSdk(sdk -> sdk.mp(module -> {
            System.out.println("push module token: " + module.getPushMessageManager().getPushToken());
            for (RemoteMessage m : module.getPushMessageManager().getHandledMessages()) {
                System.out.println("push module message: " + m.getData());
            }
            System.out.println("push module messages: " + module.getPushMessageManager().getHandledMessages().size());
        }));
    }
}

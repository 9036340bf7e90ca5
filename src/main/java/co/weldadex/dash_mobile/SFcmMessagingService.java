package co.weldadex.dash_mobile;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;

/**
 * Hands Marketing Cloud pushes and refreshed push tokens from Firebase to the SFMC SDK's push
 * module.
 */
public final class SFcmMessagingService extends FirebaseMessagingService {

  /**
   * Passes the given push message to the push module's message manager.
   */
  private static void handleMessageInModule(final RemoteMessage message, final PushModuleInterface module) {
    module.getPushMessageManager().handleMessage(message);
  }

  /**
   * Accepts a valid {@link RemoteMessage} and forwards it to the
   * push module interface for processing.
   */
  private static void dispatchMessageToSdk(final RemoteMessage message, final SFMCSdk sdk) {
    sdk.mp(pushModule -> handleMessageInModule(message, pushModule));
  }

  /**
   * Accepts a valid {@link String} token and
   * forwards it to the push module interface for processing.
   */
  private static void dispatchTokenToSdk(final String token, final SFMCSdk sdk) {
    sdk.mp(pushModule -> storePushTokenInModule(token, pushModule));
  }

  /**
   * Passes the push token to the push module's message manager.
   */
  private static void storePushTokenInModule(final String token, final PushModuleInterface module) {
    module.getPushMessageManager().setPushToken(token);
  }

  @Override public void onMessageReceived(final RemoteMessage message) {
    // Only Marketing Cloud pushes are forwarded; any other message is ignored by this service.
    if (PushMessageManager.isMarketingCloudPush(message)) {
      SFMCSdk.Companion.requestSdk(sdk -> dispatchMessageToSdk(message, sdk));
    }
  }

  @Override
  public void onNewToken(final String token) {
    // Every new token is forwarded without a filter, so the push module receives each refresh.
    SFMCSdk.Companion.requestSdk(sdk -> dispatchTokenToSdk(token, sdk));
  }


}

// Stands in for com.salesforce.marketingcloud.messages.push.PushMessageManager (Marketing Cloud SDK, not on Maven Central):
// tells Marketing Cloud pushes (data "_sid" = "SFMC") from others, and keeps the messages and the token it is handed.
package com.salesforce.marketingcloud.messages.push;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public class PushMessageManager {
    private final List<RemoteMessage> handledMessages = new ArrayList<>();
    private String pushToken;

    public static boolean isMarketingCloudPush(RemoteMessage message) {
        return message != null && "SFMC".equals(message.getData().get("_sid"));
    }

    public synchronized boolean handleMessage(RemoteMessage message) {
        if (!isMarketingCloudPush(message)) {
            return false;
        }
        // The message is only stored, whereas the SDK would also show it as a notification when
        // push is enabled.
        handledMessages.add(message);
        return true;
    }

    public synchronized void setPushToken(String token) {
        pushToken = token;
    }

    public synchronized String getPushToken() {
        return pushToken;
    }

    /** The Marketing Cloud messages handed to handleMessage, oldest first. */
    public synchronized List<RemoteMessage> getHandledMessages() {
        return new ArrayList<>(handledMessages);
    }
}

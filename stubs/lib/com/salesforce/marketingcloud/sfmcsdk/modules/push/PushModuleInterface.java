// Stands in for com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface (Marketing Cloud SDK, not on Maven Central).
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;

public interface PushModuleInterface {
    PushMessageManager getPushMessageManager();
}

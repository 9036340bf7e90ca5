// Stands in for com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener (Marketing Cloud SDK, not on Maven Central).
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

public interface PushModuleReadyListener {
    void ready(PushModuleInterface module);
}

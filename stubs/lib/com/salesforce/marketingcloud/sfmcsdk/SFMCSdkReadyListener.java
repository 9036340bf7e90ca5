// Stands in for com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener (Marketing Cloud SDK, not on Maven Central).
package com.salesforce.marketingcloud.sfmcsdk;

public interface SFMCSdkReadyListener {
    void ready(SFMCSdk sdk);
}

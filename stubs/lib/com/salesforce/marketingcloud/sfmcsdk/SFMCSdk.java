// Stands in for com.salesforce.marketingcloud.sfmcsdk.SFMCSdk (Marketing Cloud SDK, not on Maven Central): one SDK
// instance, handed at once to each requestSdk listener, whose push module keeps what it is handed.
package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

public final class SFMCSdk {

    public static final Companion Companion = new Companion();

    private final PushMessageManager pushMessageManager = new PushMessageManager();
    private final PushModuleInterface pushModule = () -> pushMessageManager;

    private SFMCSdk() {
    }

    /** Hands the push module to the listener. */
    public void mp(PushModuleReadyListener listener) {
        listener.ready(pushModule);
    }

    public static final class Companion {
        private SFMCSdk sdk;

        private Companion() {
        }

        public synchronized void requestSdk(SFMCSdkReadyListener listener) {
            if (sdk == null) {
                sdk = new SFMCSdk();
            }
            listener.ready(sdk);
        }
    }
}

/*
 * Runs the app's security initializer twice under Robolectric, with the package reported as signed
 * by one certificate and installed from the Play store. A proxy ThreatCallback and a local
 * receiver print whatever the checks report. After each run the test waits for the ThreatMonitor
 * thread, drains the main looper, prints the log and decodes the stored flag bytes bit by bit. The
 * first run is a fresh install, and the second starts with two zero flag bytes already stored.
 */
package starts.security;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.security.prefs.FlagKeys.FlagKey;
import app.security.prefs.IdentityPrefs;
import app.util.crypt.StringCipher;

import com.zallador.talsec_security.security.core.SecurityInitializer;
import com.zallador.talsec_security.security.core.TalsecConfig;
import com.zallador.talsec_security.security.core.ThreatBroadcastReceiver;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Start of the app-security part: SecurityInitializer.initialize with a config and a registered receiver. */
@RunWith(RobolectricTestRunner.class)
public class SecurityStart {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // the installed app as Android reports it: signed with one certificate, installed from the Play store
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), "com.android.vending",
                "com.android.vending");
        // The expected hash is the same three bytes as the installed signature, Base64-encoded.
        String certHash = Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP);
        TalsecConfig config = new TalsecConfig(context.getPackageName(), certHash, "Google Play",
                new String[]{"com.android.vending"});

        // The proxy answers every ThreatCallback method by printing its name and returning null,
        // so each callback shows up without writing a method for it. This only works while those
        // methods return void or objects.
        new ThreatBroadcastReceiver((ThreatBroadcastReceiver.ThreatCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ThreatBroadcastReceiver.ThreatCallback.class},
                (proxy, method, args) -> {
                    System.out.println("receiver callback: " + method.getName());
                    return null;
                })).register(context);
        // the threat broadcasts themselves, named by their hidden key as the receiver reads them
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                System.out.println("threat broadcast: '" + intent.getStringExtra(StringCipher.decrypt("")) + "'");
            }
        }, new IntentFilter(StringCipher.decrypt("")));

        System.out.println("-- first start (fresh install)");
        start(config);
        // The hidden flag key equals the prefs' migration mark, so a fresh install keeps no flag bytes.
        // Second start with the two flag bytes present (all clear), so every check's flag write lands.
        new IdentityPrefs(context).putBytes(new byte[2]);
        System.out.println("-- second start (flag bytes present, all clear)");
        start(config);
    }

    private void start(TalsecConfig config) throws InterruptedException {
        // Cleared so that only this run's log lines are printed.
        ShadowLog.clear();
        SecurityInitializer.initialize(context, config);
        // Joins any thread named ThreatMonitor so its checks have finished before the flags and
        // logs are read.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ThreatMonitor")) thread.join();
        }
        // Delivers what was posted to the main looper, including the local broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("log " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
        }
        byte[] flags = new IdentityPrefs(context).getBytes();
        System.out.println("flags stored: " + Arrays.toString(flags));
        // No stored flag bytes means there is nothing to decode.
        if (flags.length == 0) return;
        for (FlagKey key : FlagKey.values()) {
            // Each key is one bit of one byte: index 1 with bit 3, for instance, tests flags[1] &
            // 8.
            System.out.println("  " + key + " = " + ((flags[key.index] & (1 << key.bit)) != 0));
        }
    }
}

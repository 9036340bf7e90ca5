/*
 * Exercises the app's integrity checks under Robolectric. SecurityInitializer starts a background
 * thread named ThreatMonitor. The checks write bits into a flag byte array kept by IdentityPrefs
 * and send findings out as local broadcasts. Other tests run SignatureCheck and RsaKeyStoreChecker
 * directly and read what they record in AppConfig's extra JSON, build a JsonReport from a
 * ReportSource, and check that null arguments are rejected. setUp gives the package one fixed
 * signing signature for the signature check to compare against.
 */
package com.zallador.talsec_security.security.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.security.engine.info.AppInfoSource;
import app.device.info.IdentityProvider;
import app.security.check.SignatureCheck;
import app.security.keystore.RsaKeyStoreChecker;
import app.security.prefs.SecurePrefs;
import app.security.prefs.FlagKeys.FlagKey;
import app.security.prefs.FlagStore;
import app.security.prefs.IdentityPrefs;
import app.util.crypt.StringCipher;
import model.ReportOptions;
import model.ReportSource;
import report.AppConfig;
import report.JsonReport;
import report.NativeInfo;

// Every key, name and algorithm of this part is hidden (StringCipher.decrypt("") is ""), so the
// outcomes asserted here are what the code does with "" in their place.
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * The only installer allowed by config(); runSignatureCheck compares it with an installer
     * outside that list.
     */
    private static final String STORE = "com.android.vending";

    private Context context;
    private final List<String> logged = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Replaces the package's signatures with a single known one, so every test sees the same
        // signing data.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
    }

    private TalsecConfig config() {
        return new TalsecConfig(context.getPackageName(), "AQID", "store", new String[]{STORE});
    }

    private static boolean isSet(byte[] flags, FlagKey key) {
        // Flags are packed as bits: key.index picks the byte and key.bit the bit within it. For
        // example, index 1 and bit 3 test mask 0x08 of flags[1].
        return (flags[key.index] & (1 << key.bit)) != 0;
    }

    private void startAndWait() throws InterruptedException {
        // initialize returns before the checks finish. Joining every live thread named
        // ThreatMonitor waits for them, and idling the main looper then delivers the local
        // broadcasts they posted.
        SecurityInitializer.initialize(context, config());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ThreatMonitor")) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRunsChecksStoresFlagsAndBroadcastsThreats() throws Exception {
        List<String> threats = new ArrayList<>();
        List<String> callbacks = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                threats.add(intent.getStringExtra(StringCipher.decrypt("")));
            }
        }, new IntentFilter(StringCipher.decrypt("")));
        // A dynamic Proxy that records the name of every method invoked on it, so any callback at
        // all would appear in the list.
        new ThreatBroadcastReceiver((ThreatBroadcastReceiver.ThreatCallback) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ThreatBroadcastReceiver.ThreatCallback.class},
                (proxy, method, args) -> callbacks.add(method.getName()))).register(context);

        // First start: the flag bytes share the hidden key "" with the prefs' migration mark (""),
        // so they read as no bytes at all; every flag write fails and nothing is stored or sent.
        startAndWait();
        // An empty array after the first start, even though checks ran.
        assertEquals(0, new IdentityPrefs(context).getBytes().length);
        assertEquals(Collections.emptyList(), threats);

        // With flag bytes stored (all bits set), each check writes its flag.
        new IdentityPrefs(context).putBytes(new byte[]{-1, -1});
        startAndWait();
        byte[] flags = new IdentityPrefs(context).getBytes();
        assertFalse(isSet(flags, FlagKey.ROOTED));        // RootDetector: its hidden commands throw, the clean default stands
        assertTrue(isSet(flags, FlagKey.ROOT));           // RootCheck: the build tags start with the hidden marker ""
        assertFalse(isSet(flags, FlagKey.SECONDARY));     // SignatureCheck: the unknown-sources setting is read below API 26 only
        assertTrue(isSet(flags, FlagKey.TERTIARY));       // SignatureCheck: the digest algorithm is hidden, so the signature never matches
        assertFalse(isSet(flags, FlagKey.SETTINGS_CHECK)); // EmulatorCheck: no hidden property or file is found
        assertFalse(isSet(flags, FlagKey.INTEGRITY));     // IntegrityChecker
        // The root and tamper findings go out as broadcasts named by their hidden keys; the receiver knows no such threat.
        assertEquals(Arrays.asList(StringCipher.decrypt(""), StringCipher.decrypt("")), threats);
        assertEquals(Collections.emptyList(), callbacks);
    }

    private JSONArray runSignatureCheck(String installer) throws Exception {
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), installer, installer);
        // Two zero bytes before each run, so the bits read afterwards come only from this run.
        new IdentityPrefs(context).putBytes(new byte[2]);
        IdentityPrefs prefs = new IdentityPrefs(context);
        AppConfig appConfig = new AppConfig();
        new SignatureCheck(appConfig, new FlagStore(prefs), (level, message) -> logged.add(message), new AppInfoSource(config())).run(context);
        byte[] flags = new IdentityPrefs(context).getBytes();
        assertTrue(isSet(flags, FlagKey.TERTIARY));
        assertFalse(isSet(flags, FlagKey.SECONDARY));
        // The array SignatureCheck recorded in AppConfig's extra under the decrypted key.
        return appConfig.getExtra().getJSONArray(StringCipher.decrypt(""));
    }

    @Test
    public void signatureCheckRecordsAnInstallerNotAllowed() throws Exception {
        // own signature: tamper (hidden digest), recorded as detected and counted once
        assertEquals("[true,1]", runSignatureCheck(STORE).toString());
        // With an installer outside the allowed list, its package name is recorded ahead of the
        // detected flag and the count.
        assertEquals("[\"com.other.store\",true,1]", runSignatureCheck("com.other.store").toString());
        // One log line per run, two runs in all.
        assertEquals(2, logged.size());
    }

    @Test
    public void keyStoreCheckerRunsTwice() throws Exception {
        // The checker is expected to read this value as the device id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AppConfig appConfig = new AppConfig();
        RsaKeyStoreChecker checker = new RsaKeyStoreChecker(appConfig, (level, message) -> logged.add(message), context);
        checker.run(context);
        // Two runs on one AppConfig, so the array holds two id, detected and count triples in run
        // order.
        checker.run(context);
        // The stored id shares the hidden key "" with the migration mark, so it reads "" and the device id
        // counts as changed on both runs; the key store type is hidden, so no key pair is ever made.
        assertEquals("[\"device-1\",true,1,\"device-1\",true,1]", appConfig.getExtra().getJSONArray(StringCipher.decrypt("")).toString());
        assertEquals(2, logged.size());
        // the device id and the public key are kept side by side
        SecurePrefs prefs = new SecurePrefs(context);
        prefs.putDeviceId("device-1");
        // Storing the public key after the id must leave the id readable.
        prefs.putPublicKey(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic());
        assertEquals("device-1", prefs.getDeviceId());
    }

    @Test
    public void identityReportJsonIsBuilt() throws Exception {
        AppConfig appConfig = new AppConfig();
        appConfig.addDetail("check", true);
        ReportSource source = new ReportSource("channel", "key", new IdentityProvider(context), appConfig, null);
        JSONObject json = new JsonReport(source, new ReportOptions(Collections.singletonMap("a", 1)), new NativeInfo()) {
        }.toJson();
        // every report key is the hidden "", so each put replaces the last: the checks' details remain
        assertEquals(1, json.length());
        // assertSame checks identity: the report holds the same JSONObject instance that AppConfig
        // returns, not an equal copy.
        assertSame(appConfig.getExtra(), json.get(StringCipher.decrypt("")));
    }

    @Test
    public void nullArgumentsThrow() {
        // A null context and a null package name or signature are rejected with
        // IllegalArgumentException before any check starts.
        assertThrows(IllegalArgumentException.class, () -> SecurityInitializer.initialize(null, config()));
        assertThrows(IllegalArgumentException.class, () -> new TalsecConfig(null, "AQID", "store", null));
        assertThrows(IllegalArgumentException.class, () -> new TalsecConfig("pkg", null, "store", null));
    }
}

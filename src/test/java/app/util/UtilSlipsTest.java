/*
 * Checks Md5.computeHex against the platform MessageDigest for text with non-ASCII characters, and
 * checks the log tag that DebugLog.logWarnWithLocation builds from its caller.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilSlipsTest {

    @Test
    public void md5OfNonAsciiTextMatchesMessageDigest() throws Exception {
        String text = "中文 abc";
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        // %032x keeps leading zeros, so the expected value is always 32 hex digits; it hashes
        // text.getBytes() in the default charset.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), new Md5().computeHex(text));
    }

    @Test
    public void locationTagNamesTheCallingClass() {
        ShadowLog.clear();
        DebugLog.logWarnWithLocation("hello");
        String tag = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).tag;
        // Only the prefix is checked: "d:", the calling class's simple name, the method and "(L:".
        // What follows, such as the line, may change freely.
        assertTrue(tag, tag.startsWith("d:UtilSlipsTest.locationTagNamesTheCallingClass(L:"));
    }
}

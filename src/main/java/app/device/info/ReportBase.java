/*
 * Base for report payloads. toJson puts the channel, the user id, a fixed decoded value, device
 * build info, the identity ids, an optional app key and a local timestamp into one JSON object.
 * The identity ids are read from the IdentitySource on every call, so each report shows the
 * source's values at that moment.
 */
package app.device.info;

import android.os.Build;

import app.util.crypt.StringCipher;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportBase {
    private final String appKey;
    private final IdentitySource identity;
    private final String userId;
    private final String channel;

    static {
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
    }

    private String formatDateTime() {
        // Formats the current instant in the device's default time zone using a decoded pattern.
        return DateTimeFormatter.ofPattern(StringCipher.decrypt("")).withZone(ZoneId.systemDefault()).format(Instant.now());
    }

    public ReportBase(String userId, String channel, String appKey, IdentitySource identitySource) {
        this.userId = userId;
        this.channel = channel;
        this.appKey = appKey;
        this.identity = identitySource;
    }

    private String formatDate() {
        // Older-API path; SimpleDateFormat also uses the default time zone, like the java.time
        // branch.
        return new SimpleDateFormat(StringCipher.decrypt("")).format(Calendar.getInstance().getTime());
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // On Android, putting a null value removes the key, so a null channel or user id is left
        // out of the object.
        json.put(StringCipher.decrypt(""), this.channel);
        json.put(StringCipher.decrypt(""), this.userId);
        json.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
        json.put(StringCipher.decrypt(""), new BuildInfo().toJson());
        json.put(StringCipher.decrypt(""), new IdentityJson(this.identity).toJson());
        if (this.appKey != null) {
            json.put(StringCipher.decrypt(""), this.appKey);
        }
        // java.time is only available from API 26 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            json.put(StringCipher.decrypt(""), formatDateTime());
        } else {
            json.put(StringCipher.decrypt(""), formatDate());
        }
        return json;
    }
}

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
        return DateTimeFormatter.ofPattern(StringCipher.decrypt("")).withZone(ZoneId.systemDefault()).format(Instant.now());
    }

    public ReportBase(String userId, String channel, String appKey, IdentitySource identitySource) {
        this.userId = userId;
        this.channel = channel;
        this.appKey = appKey;
        this.identity = identitySource;
    }

    private String formatDate() {
        return new SimpleDateFormat(StringCipher.decrypt("")).format(Calendar.getInstance().getTime());
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put(StringCipher.decrypt(""), this.channel);
        jSONObject.put(StringCipher.decrypt(""), this.userId);
        jSONObject.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
        jSONObject.put(StringCipher.decrypt(""), new BuildInfo().toJson());
        jSONObject.put(StringCipher.decrypt(""), new IdentityJson(this.identity).toJson());
        String key = this.appKey;
        if (key != null) {
            jSONObject.put(StringCipher.decrypt(""), key);
        }
        // java.time is only available from API 26 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            jSONObject.put(StringCipher.decrypt(""), formatDateTime());
        } else {
            jSONObject.put(StringCipher.decrypt(""), formatDate());
        }
        return jSONObject;
    }
}

/*
 * Extends the base report JSON with this report's data: toJson takes the parent's object and adds
 * serialized source and options, the native info, the source's own JSON, a constant value and the
 * source's detail extra. The source's top-level extra is written only when it is non-null.
 */
package report;

import app.device.info.ReportBase;
import app.util.crypt.StringCipher;
import model.ReportOptions;
import model.ReportSource;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonReport extends ReportBase {
    static {
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
        StringCipher.decrypt("");
    }

    private final ReportSource source;
    private final ReportOptions options;
    private final NativeInfo nativeInfo;

    public JsonReport(ReportSource source, ReportOptions options, NativeInfo nativeInfo) {
        // The source must be non-null, since its channel, app key and identity are read while
        // calling the parent constructor.
        super(StringCipher.decrypt(""), source.getChannel(), source.getAppKey(), source.getIdentity());
        this.source = source;
        this.options = options;
        this.nativeInfo = nativeInfo;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put(StringCipher.decrypt(""), new SourceJson().toJson(this.source));
        json.put(StringCipher.decrypt(""), new OptionsJson().toJson(this.options));
        json.put(StringCipher.decrypt(""), this.nativeInfo.toJson());
        json.put(StringCipher.decrypt(""), this.source.toJson());
        json.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
        // getDetails() must not return null here, or toJson throws NullPointerException.
        json.put(StringCipher.decrypt(""), this.source.getDetails().getExtra());
        if (this.source.getExtra() != null) {
            json.put(StringCipher.decrypt(""), this.source.getExtra());
        }
        return json;
    }
}

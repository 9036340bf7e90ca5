/*
 * Sends JSON POST calls to the remote API and turns each reply into callback calls. getInstance
 * must run first, because it sets the shared baseUrl and the OkHttp client that sendSigned uses.
 * request checks that a fresh access token exists and, if not, fetches one through the token
 * endpoint before sending the real call. sendSigned builds headers from ClientConfig, sends the
 * call asynchronously, and parses the reply as BaseRespEntity of the type the callback declares.
 * Successful token replies are stored in the instance's token field, which later calls read for
 * the accessToken header and the freshness check.
 */
package app.api;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanlavo.sdk.api.entity.base.BaseRespEntity;
import com.lanlavo.sdk.api.entity.model.TokenRequest;
import com.lanlavo.sdk.api.entity.model.TokenResponse;
import com.lanlavo.sdk.client.ClientConfig;

import app.api.callback.ApiCallback;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.Md5;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("WeakerAccess")
public class ApiClient {

    /**
     * Root that every request path is appended to; it is only set inside getInstance, so calls
     * made before that have no host.
     */
    public static String baseUrl;
    private static final String logTag = AppUtils.logTag(ApiClient.class);
    private static boolean useTestServer = false;
    /**
     * Last token the token endpoint returned; written on an OkHttp worker thread and read by
     * request and by later headers without locking.
     */
    private TokenResponse token;
    private static ApiClient instance = null;
    private static OkHttpClient httpClient = null;

    private ApiClient() {}

    /**
     * Runs on every call, not just the first: it recomputes baseUrl (the system property wins when
     * present) and replaces the shared OkHttpClient, while the ApiClient itself is created once
     * and reused.
     */
    public synchronized static ApiClient getInstance() {
        if (useTestServer) {
            baseUrl = "http://test.vendor.example:8020";
        } else {
            baseUrl = System.getProperty("app.api.baseUrl", "https://open.vendor.example");
        }
        if (instance == null) {
            instance = new ApiClient();
        }

        httpClient = new OkHttpClient();
        return instance;
    }


    @SuppressWarnings("unchecked")
    private void sendSigned(String method, Object paramObj, final ApiCallback<?> callback) {
        String apiParams = "";
        try {
            Gson gson = new Gson();
            apiParams = gson.toJson(paramObj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String clientKey = ClientConfig.getAppKey();
        String clientSecret = ClientConfig.getAppSecret();
        long epochTime = AppUtils.currentTimeSeconds();
        StringBuilder signText = new StringBuilder();
        signText.append("client_key=").append(clientKey).append("&")
                .append("client_secret=").append(clientSecret).append("&")
                .append("timestamp=").append(epochTime).append("&")
                .append("parameter=").append(apiParams);

        String sign = new Md5().computeHex(signText.toString()).toLowerCase();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), apiParams);

        final String finalMethod = method;
        Request.Builder builder = new Request.Builder();
        builder.addHeader("timeStamp", String.valueOf(AppUtils.currentTimeSeconds()));
        builder.addHeader("deviceId", ClientConfig.getDeviceId());
        builder.addHeader("appID", ClientConfig.getAppId());
        builder.addHeader("appKey", ClientConfig.getAppKey());
        // Until a token has been stored, the header carries a fixed placeholder, which is what the
        // token call itself is sent with.
        builder.addHeader("accessToken", this.token != null ? this.token.getAccessToken() : "ACCESS_TOKEN");
        builder.addHeader("appType", String.valueOf(1));
        builder.addHeader("packageName", ClientConfig.getPackageName());
        builder.addHeader("appVersion", "1.4.1");
        builder.addHeader("UID", String.valueOf(ClientConfig.getUid()));
        // method is a path such as "/api/oauth/token", joined to baseUrl without adding a
        // separator, so it must start with "/".
        builder.url(baseUrl.concat(method));
        builder.post(body);
        Request request = builder.build();
        final Headers headers = request.headers();
        final String requestUri = method;
        final Gson gson = new Gson();

        DebugLog.logHttpInfo("----------------- " +requestUri+" -----------------");
        for (int i = 0; i < headers.size(); i++) {
            String headerName = headers.name(i);
            // the access token is not written to the log
            String headerValue = TextUtils.equals(headerName, "accessToken") ? "***" : headers.value(i);
            DebugLog.logHttpDebug("HEADERS", headerName + ": " + headerValue);
        }
        DebugLog.logHttpDebug("REQUEST", "host: " + baseUrl);
        DebugLog.logHttpDebug("REQUEST", "method: " + finalMethod);
        DebugLog.logHttpDebug("REQUEST", "params: " + apiParams);
        // Enqueues the call asynchronously, wrapped for Firebase performance monitoring; both
        // callbacks run on an OkHttp worker thread, not the main thread.
        FirebasePerfOkHttpClient.enqueue(httpClient.newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.logHttpDebug("ERRMESG", "errormsg: " + e.getMessage());
                if (callback != null) {
                    String message = e.getMessage() == null ? "ERROR" : e.getMessage();
                    message = message.substring(message.lastIndexOf(":") + 1).trim();
                    callback.onError(-97, "Server error: " + message);
                }

                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // worker threads are reused, so a looper may already exist
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                if (response != null) {
                    if (response.code() == 200) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            String resStr = null;
                            // string() reads the whole body and closes it, so the body must not be
                            // read a second time.
                            resStr = body.string();
                            if (!TextUtils.isEmpty(resStr)) {
                                DebugLog.logHttpDebug("RESPONSE", "code: " + response.code());
                                DebugLog.logHttpDebug("RESPONSE", "resp: " + resStr);

                                // The callback's declared type argument decides what data is
                                // parsed into; for an anonymous ApiCallback<TokenResponse> this is
                                // TokenResponse.
                                Type responseType = resolveResponseType(callback);
                                BaseRespEntity commonResp = null;
                                try {
                                    commonResp = gson.fromJson(resStr, TypeToken.getParameterized(BaseRespEntity.class, responseType).getType());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A body Gson cannot parse leaves commonResp null and is reported
                                // the same way as an empty body, as -98.
                                if (commonResp != null) {

                                    int errNo = commonResp.errNo;
                                    String errstr = commonResp.errstr;
                                    if (errNo == 0) {
                                        if (TextUtils.equals(finalMethod, "/api/oauth/token")) {
                                            // The token is stored before onSuccess runs, so a
                                            // request waiting on this token already sees it when
                                            // its callback resends.
                                            ApiClient.this.token = (TokenResponse) commonResp.data;
                                        }
                                        if (callback != null) {
                                            callback.onSuccess(commonResp);
                                        }
                                    } else {
                                        if (callback != null) {
                                            DebugLog.logHttpDebug("ERRMESG", "errcode: " + errNo
                                                    + ", errstr: " + errstr);
                                            callback.onError(errNo, errstr);
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        DebugLog.logHttpDebug("ERRMESG", "errcode: -98, errstr: EMPTY_RESP");
                                        callback.onError(-98, "Server error");
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    DebugLog.logHttpDebug("ERRMESG", "errcode: -98, errstr: EMPTY_RESP");
                                    callback.onError(-98, "Server error");
                                }
                            }
                        } else {
                            if (callback != null) {
                                DebugLog.logHttpDebug("ERRMESG", "errcode: -99, errstr: EMPTY_BODY");
                                callback.onError(-99, "Http error");
                            }
                        }
                    } else {
                        // For any non-200 status the HTTP code itself is passed to onError, e.g.
                        // 404 with "Http error: Not Found".
                        response.close();
                        if (callback != null) {
                            DebugLog.logHttpDebug("ERRMESG", "errcode: " + response.code() + ", errstr: " + response.message());
                            callback.onError(response.code(), "Http error: " + response.message());
                        }
                    }
                }
                call.cancel();
            }
        });

    }

    /**
     * The token path ignores paramObj and always sends a new TokenRequest, skipping the freshness
     * check.
     */
    public void request(final String method, final Object paramObj, final ApiCallback<?> callback) {

        if (TextUtils.equals(method, "/api/oauth/token")) {
            sendSigned("/api/oauth/token", new TokenRequest(), callback);
        } else {
            // A token counts as stale once more than half its lifetime has passed: with expiresIn
            // 7200 and timeStamp T, a call at T+3601 gives 3601 > 3600 and fetches a new token
            // first; a missing token, zero timestamp, non-positive lifetime or null access token
            // also forces a fetch.
            if (this.token == null || this.token.getTimeStamp() == 0 || this.token.getExpiresIn() <= 0 || this.token.getAccessToken() == null
                    || (AppUtils.currentTimeSeconds() - this.token.getTimeStamp()) > (this.token.getExpiresIn() / 2)) {

                // 获取 授权token, 再提交请求
                sendSigned("/api/oauth/token", new TokenRequest(), new ApiCallback<TokenResponse>() {
                    @Override
                    public void onSuccess(BaseRespEntity<TokenResponse> data) {
                        // Resends the original call only after the token reply has been stored, so
                        // it carries the new accessToken header.
                        sendSigned(method, paramObj, callback);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            // The token endpoint's own error code and message are dropped, and the
                            // caller always sees -3.
                            callback.onError(-3, "Get token failed");
                        }
                    }
                });
            } else {
                sendSigned(method, paramObj, callback);
            }
        }
    }

    /**
     * Reads the first type argument from the generic superclass of the object's class, which only
     * works when the callback is a subclass that names its type, such as new
     * ApiCallback<TokenResponse>() {}; a null object gives null.
     */
    public static Type resolveResponseType(Object object) {
        if (object == null) return null;
        ParameterizedType type = (ParameterizedType) object.getClass().getGenericSuperclass();
        Type returntype = null;
        if (type != null) {
            Type[] typeArguments = type.getActualTypeArguments();
            try {
                if (typeArguments.length > 0) {
                    returntype = typeArguments[0];
                }
            } catch (Exception e) {
                Log.e(logTag, "getParameterizedTypeClass error");
            }
        }
        return returntype;
    }
}

package app.api;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.lanlavo.sdk.api.entity.base.BaseRespEntity;
import com.lanlavo.sdk.api.entity.model.m.TokenRequest;
import com.lanlavo.sdk.api.entity.model.m.TokenResponse;
import com.lanlavo.sdk.client.ClientConfig;

import app.callback.ApiCallback;
import app.util.AppUtils;
import app.util2.DebugLog;
import app.util2.Md5;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import n.a0;
import n.b0;
import n.e_2;
import n.f_2;
import n.r;
import n.u;
import n.w;
import n.y;
import n.z;

@SuppressWarnings("WeakerAccess")
public class ApiClient {

    public static String baseUrl;
    private static final String logTag = AppUtils.logTag(ApiClient.class);
    private static boolean useTestServer = false;
    private TokenResponse token;
    private static ApiClient instance = null;
    private static w httpClient = null;

    private ApiClient() {}

    public synchronized static ApiClient getInstance() {
        if (useTestServer) {
            baseUrl = "http://test.vendor.example:8020";
        } else {
            baseUrl = "https://open.vendor.example/";
        }
        if (instance == null) {
            instance = new ApiClient();
        }

        httpClient = new w();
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

        z body = z.a(u.a("application/json; charset=utf-8"), apiParams);

        final String finalMethod = method;
        y.a_2 builder = new y.a_2();
        builder.a("timeStamp", String.valueOf(AppUtils.currentTimeSeconds()));
        builder.a("deviceId", ClientConfig.getDeviceId());
        builder.a("appID", ClientConfig.getAppId());
        builder.a("appKey", ClientConfig.getAppKey());
        builder.a("accessToken", this.token != null ? this.token.getAccessToken() : "ACCESS_TOKEN");
        builder.a("appType", String.valueOf(1));
        builder.a("packageName", ClientConfig.getPackageName());
        builder.a("appVersion", "1.4.1");
        builder.a("UID", String.valueOf(ClientConfig.getUid()));
        builder.b(baseUrl.concat(method));
        builder.a(body);
        y request = builder.a();
        final r headers = request.d();
        final String requestUri = method;
        final Gson gson = new Gson();

        DebugLog.logHttpInfo("----------------- " +requestUri+" -----------------");
        for (int i = 0; i < headers.size(); i++) {
            String headerName = headers.j(i);
            // the access token is not written to the log
            String headerValue = TextUtils.equals(headerName, "accessToken") ? "***" : headers.k(i);
            DebugLog.logHttpDebug("HEADERS", headerName + ": " + headerValue);
        }
        DebugLog.logHttpDebug("REQUEST", "host: " + baseUrl);
        DebugLog.logHttpDebug("REQUEST", "method: " + finalMethod);
        DebugLog.logHttpDebug("REQUEST", "params: " + apiParams);
        FirebasePerfOkHttpClient.enqueue(httpClient.a(request), new f_2() {

            @Override
            public void a(e_2 call, IOException e) {
                DebugLog.logHttpDebug("ERRMESG", "errormsg: " + e.getMessage());
                if (callback != null) {
                    String message = e.getMessage() == null ? "ERROR" : e.getMessage();
                    message = message.substring(message.lastIndexOf(":") + 1).trim();
                    callback.onError(-97, "Server error: " + message);
                }

                call.cancel();
            }

            @Override
            public void a(e_2 call, a0 response) {

                // worker threads are reused, so a looper may already exist
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                if (response != null) {
                    if (response.d() == 200) {
                        b0 body = response.a();
                        if (body != null) {
                            String resStr = null;
                            resStr = body.e();
                            if (!TextUtils.isEmpty(resStr)) {
                                DebugLog.logHttpDebug("RESPONSE", "code: " + response.d());
                                DebugLog.logHttpDebug("RESPONSE", "resp: " + resStr);

                                Type responseType = resolveResponseType(callback);
                                BaseRespEntity commonResp = null;
                                try {
                                    commonResp = gson.fromJson(resStr, responseType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (commonResp != null) {

                                    int errNo = commonResp.errNo;
                                    String errstr = commonResp.errstr;
                                    if (errNo == 0) {
                                        if (TextUtils.equals(finalMethod, "/api/oauth/token")) {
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
                        if (callback != null) {
                            DebugLog.logHttpDebug("ERRMESG", "errcode: " + response.d() + ", errstr: " + response.i());
                            callback.onError(response.d(), "Http error: " + response.i());
                        }
                    }
                }
                call.cancel();
            }
        });

    }

    public void request(final String method, final Object paramObj, final ApiCallback<?> callback) {

        if (TextUtils.equals(method, "/api/oauth/token")) {
            sendSigned("/api/oauth/token", new TokenRequest(), callback);
        } else {
            if (this.token == null || this.token.getTimeStamp() == 0 || this.token.getExpiresIn() <= 0 || this.token.getAccessToken() == null
                    || (AppUtils.currentTimeSeconds() - this.token.getTimeStamp()) > (this.token.getExpiresIn() / 2)) {

                // 获取 授权token, 再提交请求
                sendSigned("/api/oauth/token", new TokenRequest(), new ApiCallback<TokenResponse>() {
                    @Override
                    public void onSuccess(BaseRespEntity<TokenResponse> data) {
                        sendSigned(method, paramObj, callback);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            callback.onError(-3, "Get token failed");
                        }
                    }
                });
            } else {
                sendSigned(method, paramObj, callback);
            }
        }
    }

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

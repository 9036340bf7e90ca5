/*
 * First step of initialization after ClientConfig.init sends the token request. On success it
 * marks the client initialized, calls DeviceSearcher.loadNameFilters(4), and sends the
 * device-names request, whose NamesCallback informs the listener. On failure it clears the flag
 * and reports the error directly.
 */
package com.lanlavo.sdk.client;

import android.util.Log;

import com.lanlavo.sdk.api.entity.base.BaseRespEntity;
import com.lanlavo.sdk.api.entity.model.NamesRequest;
import com.lanlavo.sdk.api.entity.model.TokenResponse;
import com.lanlavo.sdk.client.callback.comm.OnInitStatusListener;

import app.api.ApiClient;
import app.api.callback.ApiCallback;
import app.bluetooth.search.DeviceSearcher;

class TokenCallback extends ApiCallback<TokenResponse> {

    final OnInitStatusListener listener;

    TokenCallback(OnInitStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(BaseRespEntity<TokenResponse> baseRespEntity) {
        Log.i(ClientConfig.getLogTag(), "Server Success");
        if (baseRespEntity != null && baseRespEntity.data != null) {
            TokenResponse tokenResponse = baseRespEntity.data;
        }
        // The flag turns true here, before the names request answers, so API calls pass the guard
        // in that window even if the names request later fails and resets it.
        ClientConfig.initialized = true;

        DeviceSearcher.getInstance().loadNameFilters(4);

        final NamesCallback namesCallback = new NamesCallback(listener);
        ApiClient.getInstance().request("/api/device/names", new NamesRequest(), namesCallback);
    }

    @Override
    public void onFailure(int errCode, String errStr) {
        Log.i(ClientConfig.getLogTag(), "Server Failed");
        Log.e(ClientConfig.getLogTag(), "code: " + errCode + ", msg: " + errStr);
        ClientConfig.initialized = false;
        if (listener != null) {
            listener.initStatus(false, errStr);
        }
    }
}

/*
 * Final step of initialization: receives the server's device-name list, installs it as the
 * DeviceSearcher name filter, and reports the outcome to the caller's listener. A missing response
 * body still counts as success and leaves the filters as they were. A failure clears the
 * initialized flag that TokenCallback had already set.
 */
package com.lanlavo.sdk.client;

import android.util.Log;

import com.lanlavo.sdk.api.entity.base.BaseRespEntity;
import com.lanlavo.sdk.api.entity.model.NamesResponse;
import com.lanlavo.sdk.client.callback.comm.OnInitStatusListener;

import app.api.callback.ApiCallback;
import app.bluetooth.search.DeviceSearcher;

import java.util.List;

class NamesCallback extends ApiCallback<NamesResponse> {

    final OnInitStatusListener listener;

    NamesCallback(OnInitStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(BaseRespEntity<NamesResponse> baseRespEntity) {
        if (baseRespEntity != null && baseRespEntity.data != null) {
            NamesResponse namesResponse = baseRespEntity.data;
            List<String> names = namesResponse.getList();
            DeviceSearcher.getInstance().setNameFilters(names);
        }
        // Set before notifying, so API calls made from inside initStatus pass the initialization
        // check.
        ClientConfig.initialized = true;

        if (listener != null) {
            listener.initStatus(true, "");
        }
    }

    @Override
    public void onFailure(int errCode, String errStr) {
        Log.e(ClientConfig.getLogTag(), "msg: " + errStr + ", code: " + errCode);
        ClientConfig.initialized = false;
        if (listener != null) {
            listener.initStatus(false, errStr);
        }
    }
}

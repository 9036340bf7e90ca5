/*
 * Generic result callback: T sets the payload type of the BaseRespEntity handed to onSuccess,
 * onFailed carries a code and message instead, and subclasses must implement both.
 */
package com.lanlavo.sdk.client.callback.network;

import com.lanlavo.sdk.api.entity.base.BaseRespEntity;

public abstract class OnHttpServerDataResultListener<T> {
    /**
     * @param respEntity，see {@link BaseRespEntity}
     */
    public abstract void onSuccess(BaseRespEntity<T> respEntity);

    /**
     * 请求失败
     */
    public abstract void onFailed(int code, String errorMsg);
}

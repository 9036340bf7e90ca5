/*
 * Base class for request callbacks: only onSuccess is required, and onError forwards to onFailure,
 * which ignores the error unless a subclass overrides it.
 */
package app.api.callback;

import com.lanlavo.sdk.api.entity.base.BaseRespEntity;

/**
 * A class, not an interface: ApiClient reads T from the generic superclass of the callback.
 */
public abstract class ApiCallback<T> {

    public abstract void onSuccess(BaseRespEntity<T> data);

    public void onError(int errorCode, String message) {
        onFailure(errorCode, message);
    }

    public void onFailure(int errorCode, String message) {
    }
}

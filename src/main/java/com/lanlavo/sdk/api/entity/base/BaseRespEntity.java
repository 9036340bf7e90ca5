/*
 * Generic response wrapper that adds a public data field of type T to what BaseHttpResult carries.
 */
package com.lanlavo.sdk.api.entity.base;

public class BaseRespEntity<T> extends BaseHttpResult {
    public T data;
}

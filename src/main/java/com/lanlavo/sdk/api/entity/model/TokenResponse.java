/*
 * Extends BaseHttpResult, not BaseEntity, adding the token and its lifetime; the getters return
 * the fields as stored, null and 0 until set.
 */
package com.lanlavo.sdk.api.entity.model;

import com.lanlavo.sdk.api.entity.base.BaseHttpResult;

/**
 * Access token; expiresIn and timeStamp (when it was issued) are in seconds.
 */
public class TokenResponse extends BaseHttpResult {
    private String accessToken;
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}

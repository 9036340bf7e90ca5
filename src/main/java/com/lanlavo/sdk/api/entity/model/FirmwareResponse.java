/*
 * Read-only firmware reply: version and updateDesc have getters but no setters or constructor, so
 * they stay null unless the private fields are filled directly.
 */
package com.lanlavo.sdk.api.entity.model;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

/**
 * The newest firmware the cloud has for a device type.
 */
public class FirmwareResponse extends BaseEntity {
    private String version;
    private String updateDesc;

    public String getVersion() {
        return version;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }
}

/*
 * Immutable mac, devType and version, all fixed in the constructor; the class declares no getters
 * for them.
 */
package com.lanlavo.sdk.api.entity.model;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

/**
 * What the SDK knows of a device whose newest firmware it asks for; type and version are empty when unknown.
 */
public class FirmwareRequest extends BaseEntity {
    private final String mac;
    private final String devType;
    private final String version;

    public FirmwareRequest(String mac, String devType, String version) {
        this.mac = mac;
        this.devType = devType;
        this.version = version;
    }
}

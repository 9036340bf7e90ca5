/*
 * Empty request entity; it carries nothing beyond BaseEntity's Serializable marker.
 */
package com.lanlavo.sdk.api.entity.model;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

public class TokenRequest extends BaseEntity {
}

/*
 * Marker base class that makes the SDK entity types Serializable; it adds no fields or methods.
 */
package com.lanlavo.sdk.api.entity.base;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}

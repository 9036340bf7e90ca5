/*
 * Holds a list of names with only a getter, which returns the stored list itself, or null until
 * the field is set.
 */
package com.lanlavo.sdk.api.entity.model;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

import java.util.List;

/**
 * Device names the search keeps.
 */
public class NamesResponse extends BaseEntity {
    private List<String> list;

    public List<String> getList() {
        return list;
    }
}

/*
 * The constructor keeps the caller's array without copying it, and getCounts returns that same
 * array, so a change through either reference shows in both; nothing checks that the array holds
 * five values.
 */
package com.lanlavo.sdk.printer.model.timer.tomato;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

import java.util.Arrays;

/**
 * 最近的番茄钟完成个数：设备回复的一行（5 个值）
 */
public class Tomatoes extends BaseEntity {

    private int index;
    private int[] counts;

    public Tomatoes(int index, int[] counts) {
        this.index = index;
        this.counts = counts;
    }

    public int getIndex() {
        return index;
    }

    public int[] getCounts() {
        return counts;
    }

    @Override
    public String toString() {
        return "Tomatoes{index=" + index + ", counts=" + Arrays.toString(counts) + '}';
    }
}

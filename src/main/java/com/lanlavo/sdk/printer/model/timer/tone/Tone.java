/*
 * Mutable on/off entry for one tone, with plain getters and setters and a toString of all three
 * fields.
 */
package com.lanlavo.sdk.printer.model.timer.tone;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

/**
 * 提示音开关：toneId 1 按键音，2 倒计时，3 闹钟，4 番茄钟；toneON 1 开，0 关
 */
public class Tone extends BaseEntity {

    private int toneId;
    private int toneON;
    private int toneType;

    public int getToneId() {
        return toneId;
    }

    public void setToneId(int toneId) {
        this.toneId = toneId;
    }

    public int getToneON() {
        return toneON;
    }

    /**
     * An int, not a boolean; values other than 1 or 0 are stored unchecked and returned unchanged
     * by getToneON.
     */
    public void setToneON(int toneON) {
        this.toneON = toneON;
    }

    public int getToneType() {
        return toneType;
    }

    public void setToneType(int toneType) {
        this.toneType = toneType;
    }

    @Override
    public String toString() {
        return "Tone{toneId=" + toneId + ", toneON=" + toneON + ", toneType=" + toneType + '}';
    }
}

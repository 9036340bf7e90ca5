/*
 * Mutable cache of a clock printer's settings: seven on/off flags for notes, sounds and the
 * power-off alarm, a 24-hour display flag, and three durations. Every getter and setter reads or
 * writes one field directly, with no range checks, and toString prints all eleven fields in
 * declaration order.
 */
package com.lanlavo.sdk.printer.model.timer.clock;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

/**
 * 时钟打印机当前的设置（缓存）
 */
public class ClockInfo extends BaseEntity {

    private boolean alarmNoteON;
    private boolean tomatoNoteON;
    private boolean keySoundON;
    private boolean countdownSoundON;
    private boolean alarmSoundON;
    private boolean tomatoSoundON;
    private boolean powerOffAlarmON;
    /**
     * The only field with a non-default start value: a fresh ClockInfo reports 24-hour mode, while
     * every other flag is false and every duration is 0.
     */
    private boolean is24H = true;
    private int suspendSecond; // 熄屏时间（秒）
    private int tomatoWorkMinute; // 番茄钟工作时间（分钟）
    private int tomatoBreakMinute; // 番茄钟休息时间（分钟）

    public boolean isAlarmNoteON() {
        return alarmNoteON;
    }

    public void setAlarmNoteON(boolean alarmNoteON) {
        this.alarmNoteON = alarmNoteON;
    }

    public boolean isTomatoNoteON() {
        return tomatoNoteON;
    }

    public void setTomatoNoteON(boolean tomatoNoteON) {
        this.tomatoNoteON = tomatoNoteON;
    }

    public boolean isKeySoundON() {
        return keySoundON;
    }

    public void setKeySoundON(boolean keySoundON) {
        this.keySoundON = keySoundON;
    }

    public boolean isCountdownSoundON() {
        return countdownSoundON;
    }

    public void setCountdownSoundON(boolean countdownSoundON) {
        this.countdownSoundON = countdownSoundON;
    }

    public boolean isAlarmSoundON() {
        return alarmSoundON;
    }

    public void setAlarmSoundON(boolean alarmSoundON) {
        this.alarmSoundON = alarmSoundON;
    }

    public boolean isTomatoSoundON() {
        return tomatoSoundON;
    }

    public void setTomatoSoundON(boolean tomatoSoundON) {
        this.tomatoSoundON = tomatoSoundON;
    }

    public boolean isPowerOffAlarmON() {
        return powerOffAlarmON;
    }

    public void setPowerOffAlarmON(boolean powerOffAlarmON) {
        this.powerOffAlarmON = powerOffAlarmON;
    }

    /**
     * The getter keeps the field's is-prefix, so by the JavaBeans naming rule the boolean property
     * is named is24H.
     */
    public boolean isIs24H() {
        return is24H;
    }

    public void setIs24H(boolean is24H) {
        this.is24H = is24H;
    }

    public int getSuspendSecond() {
        return suspendSecond;
    }

    /**
     * Stored without checks, so a value of 0 or a negative one comes back unchanged from
     * getSuspendSecond.
     */
    public void setSuspendSecond(int suspendSecond) {
        this.suspendSecond = suspendSecond;
    }

    public int getTomatoWorkMinute() {
        return tomatoWorkMinute;
    }

    public void setTomatoWorkMinute(int tomatoWorkMinute) {
        this.tomatoWorkMinute = tomatoWorkMinute;
    }

    public int getTomatoBreakMinute() {
        return tomatoBreakMinute;
    }

    public void setTomatoBreakMinute(int tomatoBreakMinute) {
        this.tomatoBreakMinute = tomatoBreakMinute;
    }

    @Override
    public String toString() {
        // Lists the fields by hand in declaration order, so a field added to the class must also
        // be added here to appear.
        return "ClockInfo{alarmNoteON=" + alarmNoteON + ", tomatoNoteON=" + tomatoNoteON + ", keySoundON=" + keySoundON
                + ", countdownSoundON=" + countdownSoundON + ", alarmSoundON=" + alarmSoundON + ", tomatoSoundON=" + tomatoSoundON
                + ", powerOffAlarmON=" + powerOffAlarmON + ", is24H=" + is24H + ", suspendSecond=" + suspendSecond
                + ", tomatoWorkMinute=" + tomatoWorkMinute + ", tomatoBreakMinute=" + tomatoBreakMinute + '}';
    }
}

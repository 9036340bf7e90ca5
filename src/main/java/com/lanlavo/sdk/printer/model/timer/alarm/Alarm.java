/*
 * Describes one printer alarm: its id, time string, seven-day repeat mask, tone, ring and delay
 * flags and a name. Setting the day mask also decides the frequency, and the time string is parsed
 * into hour and minute numbers by getAlarmTime_intList. Copies come from clone, which is shallow.
 */
package com.lanlavo.sdk.printer.model.timer.alarm;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 打印机闹钟的业务实体类
 */
public class Alarm extends BaseEntity implements Cloneable {

    public static final int ALARM_ADD = 0x0;
    public static final int ALARM_SET = 0x1;

    public static final int ALARM_OFF = 0; // 开关  0 OFF 1 ON
    public static final int ALARM_ON = 1; // 开关  0 OFF 1 ON

    public static final int ALARM_DEL = 0x0;

    public static final int FREQUENCY_REPEAT = 0;
    public static final int FREQUENCY_ONCE = 1;

    public static final int DELAY_ALARM_OFF = 0;
    public static final int DELAY_ALARM_ON = 1;

    /**
     * Unlike ALARM_ON and ALARM_OFF, the ring values run the other way: RING_ON is 0 and RING_OFF
     * is 1.
     */
    public static final int RING_ON = 0;
    public static final int RING_OFF = 1;

    public static final int TIME_24H = 0;
    public static final int TIME_12H = 1;
    /**
     * 每组有 7 天
     */
    public static final int[] INTERVAL_ONCE = new int[]{0, 0, 0, 0, 0, 0, 0};
    /**
     * A 1 marks a day the alarm repeats on; the workday pattern sets the first five flags and
     * clears the last two.
     */
    public static final int[] INTERVAL_WEEK = new int[]{1, 1, 1, 1, 1, 1, 1};
    public static final int[] INTERVAL_WORKDAY = new int[]{1, 1, 1, 1, 1, 0, 0};

    private boolean isEnable = true;

    private int alarmId; // 闹钟id
    private int alarmFrequency = Alarm.FREQUENCY_ONCE; // 重复   1 对应： once
    private String alarmTime; // 时间  00:00
    /**
     * Starts as the INTERVAL_ONCE array itself, matching the FREQUENCY_ONCE default above.
     */
    private int[] daysInterval = INTERVAL_ONCE;
    private int order;

    private int alarmTone = BELL_1; // 铃声 BELL_1 ~ BELL_6
    private boolean isRingON = true;
    private boolean delayAlarm = false; // 延迟报警

    private String alarmName;

    public static final int BELL_1 = 0;
    public static final int BELL_2 = 1;
    public static final int BELL_3 = 2;
    public static final int BELL_4 = 3;
    public static final int BELL_5 = 4;
    public static final int BELL_6 = 5;

    /**
     * Private so the frequency can only follow setDaysInterval and never disagree with the day
     * mask.
     */
    private void setAlarmFrequency(int alarmFrequency) {
        this.alarmFrequency = alarmFrequency;
    }

    private void setAlarmTone(int alarmTone) {
        this.alarmTone = alarmTone;
    }

    @Override
    public Object clone() {
        Alarm alarm = null;
        try {
            alarm = (Alarm) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return alarm;
    }

    public String[] getAlarm() {
        return new String[0];
    }

    public int getAlarmFrequency() {
        return alarmFrequency;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    // 按 ':' 或 '_' 拆分时间，例如 08:30 或 08_30
    public List<Integer> getAlarmTime_intList() {
        // Text with both separators or neither yields an empty list, while "08:30" yields [8, 30].
        // A null time throws NullPointerException and a non-numeric part throws
        // NumberFormatException.
        List<Integer> list = new ArrayList<>();
        if (alarmTime.contains(":") && !alarmTime.contains("_")) {
            String[] strings = alarmTime.split(":");
            for (String hour_minute : strings) {
                list.add(Integer.parseInt(hour_minute));
            }
        }
        if (alarmTime.contains("_") && !alarmTime.contains(":")) {
            String[] strings = alarmTime.split("_");
            for (String time : strings) {
                list.add(Integer.parseInt(time));
            }
        }
        return list;
    }

    public int getAlarmTone() {
        return alarmTone;
    }

    public int[] getDaysInterval() {
        return daysInterval;
    }

    public int getOrder() {
        return order;
    }

    public boolean isDelayAlarm() {
        return delayAlarm;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isRingON() {
        return isRingON;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setDaysInterval(int[] daysInterval) {
        // Compares by content, so any seven-zero array counts as once. {1,1,1,1,1,0,0}, null or an
        // array of another length gives FREQUENCY_REPEAT.
        setAlarmFrequency(Arrays.equals(daysInterval, Alarm.INTERVAL_ONCE) ?
                Alarm.FREQUENCY_ONCE : Alarm.FREQUENCY_REPEAT);
        this.daysInterval = daysInterval;
    }

    public void setDelayAlarm(boolean delayAlarm) {
        this.delayAlarm = delayAlarm;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public void setIsRingON(boolean ringOn) {
        isRingON = ringOn;
    }

    /**
     * alarm order, 同时设置为 alarmId
     *
     * @deprecated
     */
    @Deprecated
    public void setOrder(int order) {
        this.order = order;
        setAlarmId(order);
    }

    @Override
    public String toString() {
        return "\nAlarm{" +
                "alarmId=" + alarmId +
                ", alarmTime='" + alarmTime + '\'' +
                ", isEnable=" + isEnable +
                ", alarmFrequency=" + alarmFrequency +
                ", daysInterval=" + Arrays.toString(daysInterval) +
                ", order=" + order +
                ", alarmTone=" + alarmTone +
                ", isRingON=" + isRingON +
                ", delayAlarm=" + delayAlarm +
                ", alarmName='" + alarmName + '\'' +
                '}';
    }

}

/*
 * Static methods over the BlePrinter singleton for device timers: alarms, alarm notes and tones,
 * clock time and 12/24-hour system, screen-off time, power-off alarm and tomato clock settings.
 * Most setters hand the caller's listener straight to BlePrinter. Most query methods instead build
 * a PrinterProtocol command that carries a BlePrinter callback and send it. The private notify
 * helpers turn the raw int replies into model objects, mirror some values into the shared
 * ClockInfo held by BlePrinter, then call the listener if it is non-null. Several calls branch on
 * ReceiveBuffer.getProtocolVersion(), so their effect depends on the protocol version held there.
 */
package com.lanlavo.sdk.client.function;

import android.graphics.Bitmap;

import com.lanlavo.sdk.client.BluetoothApi;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmDeleteListener;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmNoteRecvListener;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmNoteSentListener;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmRecvListener;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmSentListener;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmToneRecvListener;
import com.lanlavo.sdk.client.callback.alarm.OnAlarmToneSentListener;
import com.lanlavo.sdk.client.callback.alarm.OnPowerOffAlarmStatusListener;
import com.lanlavo.sdk.client.callback.alarm.OnPowerOffAlarmStatusSentListener;
import com.lanlavo.sdk.client.callback.clock.OnClockTimeRecvListener;
import com.lanlavo.sdk.client.callback.clock.OnClockTimeSystemRecvListener;
import com.lanlavo.sdk.client.callback.clock.OnClockTimeSystemSentListener;
import com.lanlavo.sdk.client.callback.screen.OnScreenOffTimeRecvListener;
import com.lanlavo.sdk.client.callback.screen.OnScreenOffTimeSentListener;
import com.lanlavo.sdk.client.callback.tomato.OnTomatoClockRecvListener;
import com.lanlavo.sdk.client.callback.tomato.OnTomatoClockSentListener;
import com.lanlavo.sdk.client.callback.tomato.OnTomatoCountRecvListener;
import com.lanlavo.sdk.printer.model.timer.alarm.Alarm;
import com.lanlavo.sdk.printer.model.timer.clock.ClockInfo;
import com.lanlavo.sdk.printer.model.timer.note.Note;
import com.lanlavo.sdk.printer.model.timer.tone.Tone;

import app.printer.bluetooth.BlePrinter;
import app.printer.protocol.ReceiveBuffer;
import app.printer.protocol.PrinterProtocol;

import app.util.AppUtils;

import java.util.ArrayList;

public class PrinterP2SApi extends BluetoothApi {

    /**
     * Builds one Note per row, reading columns 0, 1 and 2 as id, on-flag and type, so every row
     * needs at least three ints. Note ids 1 and 2 update the cached alarm and tomato note
     * switches, where only an on-flag of exactly 1 means on; other ids are just passed on.
     * Example: rows {1,1,0} and {2,0,0} set the alarm note on and the tomato note off. An empty
     * array yields an empty list, and the listener is still called.
     */
    private static void notifyAlarmNoteReceived(OnAlarmNoteRecvListener listener, int[][] info) {
        ArrayList<Note> nList = new ArrayList<>();
        for (int[] n : info) {
            Note note = new Note();
            note.setNoteId(n[0]);
            note.setNoteON(n[1]);
            note.setNoteType(n[2]);

            nList.add(note);
        }
        // Without a cached ClockInfo the notes still reach the listener; only the mirroring step
        // is skipped.
        ClockInfo clockInfo = getCurrentTimeClockInfo();
        if (clockInfo != null) {
            for (int i = 0; i < nList.size(); i++) {
                if (nList.get(i).getNoteId() == 1) {
                    clockInfo.setAlarmNoteON(nList.get(i).getNoteON() == 1);
                }
                if (nList.get(i).getNoteId() == 2) {
                    clockInfo.setTomatoNoteON(nList.get(i).getNoteON() == 1);
                }
            }
        }
        if (listener != null) {
            listener.onAlarmNoteReceived(nList);
        }
    }

    /**
     * Uses the same row layout as notes: id, on-flag, type. Tone ids map to cached switches as 1
     * key sound, 2 countdown, 3 alarm, 4 tomato. For example, a row {3,0,0} turns the cached alarm
     * sound off. Any on-flag other than 1 counts as off, and the cache is written before the
     * listener runs.
     */
    private static void notifyAlarmToneReceived(OnAlarmToneRecvListener listener, int[][] info) {
        ArrayList<Tone> tList = new ArrayList<>();
        for (int[] t : info) {
            Tone tone = new Tone();
            tone.setToneId(t[0]);
            tone.setToneON(t[1]);
            tone.setToneType(t[2]);

            tList.add(tone);
        }

        ClockInfo clockInfo = getCurrentTimeClockInfo();
        if (clockInfo != null) {
            for (int i = 0; i < tList.size(); i++) {
                if (tList.get(i).getToneId() == 1) {
                    clockInfo.setKeySoundON(tList.get(i).getToneON() == 1);
                }
                if (tList.get(i).getToneId() == 2) {
                    clockInfo.setCountdownSoundON(tList.get(i).getToneON() == 1);
                }
                if (tList.get(i).getToneId() == 3) {
                    clockInfo.setAlarmSoundON(tList.get(i).getToneON() == 1);
                }
                if (tList.get(i).getToneId() == 4) {
                    clockInfo.setTomatoSoundON(tList.get(i).getToneON() == 1);
                }
            }
        }
        if (listener != null) {
            listener.onAlarmToneReceived(tList);
        }
    }

    /**
     * Only a status of exactly 1 reports on; 0, 2 or any negative value reports off.
     */
    private static void notifyPowerOffAlarmStatus(OnPowerOffAlarmStatusListener listener, int status) {
        if (listener != null) {
            listener.onPowerOffAlarmON(status == 1);
        }
    }

    /**
     * Unlike the query path, this forwards the raw int status rather than a boolean.
     */
    private static void notifyPowerOffAlarmStatusSent(OnPowerOffAlarmStatusSentListener listener, int status) {
        if (listener != null) {
            listener.onPowerOffAlarmStatusSent(status);
        }
    }

    private static void notifyTimeReceived(OnClockTimeRecvListener listener, String time) {
        if (listener != null) {
            listener.onTimeReceived(time);
        }
    }

    private static void notifyTimeSystemReceived(OnClockTimeSystemRecvListener listener, int timeSystem) {
        if (listener != null) {
            listener.onTimeSystemReceived(timeSystem);
        }
    }

    private static void notifyTimeSystemSent(OnClockTimeSystemSentListener listener, int timeSystem) {
        if (listener != null) {
            listener.onTimeSystemSent(timeSystem);
        }
    }

    /**
     * Stores the seconds in the cached ClockInfo before notifying, so the cache follows the
     * device's answer even when no listener was given.
     */
    private static void notifyScreenOffTimeReceived(OnScreenOffTimeRecvListener listener, int sleepSec) {
        ClockInfo clockInfo = getCurrentTimeClockInfo();
        if (clockInfo != null) {
            clockInfo.setSuspendSecond(sleepSec);
        }
        if (listener != null) {
            listener.onScreenOffTimeReceived(sleepSec);
        }
    }

    private static void notifyScreenOffTimeSent(OnScreenOffTimeSentListener listener, int sleepSec) {
        if (listener != null) {
            listener.onScreenOffTimeSent(sleepSec);
        }
    }

    /**
     * Passes the received int array through as is, without parsing it.
     */
    private static void notifyTomatoClockReceived(OnTomatoClockRecvListener listener, int[] info) {
        if (listener != null) {
            listener.onTomatoClockListReceived(info);
        }
    }

    /**
     * Alarm add and delete hand the listener to BlePrinter unchanged; this layer does no null
     * check.
     */
    public static void addAlarm(Alarm alarm, OnAlarmSentListener listener) {
        BlePrinter.getInstance().addAlarm(alarm, listener);
    }

    public static void deleteAlarm(int alarmId, OnAlarmDeleteListener listener) {
        BlePrinter.getInstance().deleteAlarm(alarmId, listener);
    }

    public static void deleteAlarm(Alarm alarm, OnAlarmDeleteListener listener) {
        BlePrinter.getInstance().deleteAlarm(alarm, listener);
    }

    /**
     * Fetches the device clock as a string and relays it through notifyTimeReceived; unlike
     * setClock, this path does not check the protocol version.
     */
    public static void getClock(final OnClockTimeRecvListener listener) {
        BlePrinter.getInstance().getClock(new BlePrinter.ClockTimeCallback() {
            @Override
            public void onTimeReceived(String timeString) {
                PrinterP2SApi.notifyTimeReceived(listener, timeString);
            }
        });
    }

    /**
     * The notify helpers null-check this shared object before writing to it.
     */
    public static ClockInfo getCurrentTimeClockInfo() {
        return BlePrinter.getInstance().getClockInfo();
    }

    public static void queryAlarm(OnAlarmRecvListener listener) {
        BlePrinter.getInstance().queryAlarm(listener);
    }

    public static void queryAlarmNote(final OnAlarmNoteRecvListener listener) {
        // PrinterProtocol builds the query with the callback embedded, and the reply is parsed by
        // notifyAlarmNoteReceived.
        BlePrinter.getInstance().sendCommand(PrinterProtocol.queryAlarmNote(new BlePrinter.AlarmNoteCallback() {
            @Override
            public void onAlarmNoteReceived(final int[][] info) {
                PrinterP2SApi.notifyAlarmNoteReceived(listener, info);
            }
        }));
    }

    public static void queryAlarmTone(final OnAlarmToneRecvListener listener) {
        // Follows the same command-with-callback pattern as queryAlarmNote;
        // notifyAlarmToneReceived parses the reply.
        BlePrinter.getInstance().sendCommand(PrinterProtocol.queryAlarmTone(new BlePrinter.AlarmToneCallback() {
            @Override
            public void onAlarmToneReceived(final int[][] info) {
                PrinterP2SApi.notifyAlarmToneReceived(listener, info);
            }
        }));
    }

    public static void queryPowerOffAlarmStatus(final OnPowerOffAlarmStatusListener listener) {
        // The reply goes through notifyPowerOffAlarmStatus, which turns it into a boolean.
        BlePrinter.getInstance().sendCommand(PrinterProtocol.queryPowerOffAlarmStatus(new BlePrinter.PowerOffAlarmStatusCallback() {
            @Override
            public void onPowerOffAlarmON(final int status) {
                PrinterP2SApi.notifyPowerOffAlarmStatus(listener, status);
            }
        }));
    }

    /**
     * On any other protocol version nothing is sent and the listener is never called.
     */
    public static void queryScreenOffTime(final OnScreenOffTimeRecvListener listener) {
        BlePrinter printer = BlePrinter.getInstance();
        BlePrinter.ScreenOffTimeCallback callback = new BlePrinter.ScreenOffTimeCallback() {
            @Override
            public void onScreenOffTimeReceived(final int sleepSecond) {
                PrinterP2SApi.notifyScreenOffTimeReceived(listener, sleepSecond);
            }
        };
        // only devices on protocol version 2 answer this query
        if (ReceiveBuffer.getProtocolVersion() == 2) {
            printer.sendCommand(PrinterProtocol.queryScreenOffTime(callback));
        }
    }

    public static void queryTimeSystem(final OnClockTimeSystemRecvListener listener) {
        BlePrinter printer = BlePrinter.getInstance();
        BlePrinter.TimeSystemCallback callback = new BlePrinter.TimeSystemCallback() {
            @Override
            public void onTimeSystemReceived(final int timeSystem) {
                PrinterP2SApi.notifyTimeSystemReceived(listener, timeSystem);
            }
        };
        // As in queryScreenOffTime, this is sent only on protocol version 2; otherwise the
        // listener never fires.
        if (ReceiveBuffer.getProtocolVersion() == 2) {
            printer.sendCommand(PrinterProtocol.queryTimeSystem(callback));
        }
    }

    public static void queryTomatoClock(final OnTomatoClockRecvListener listener) {
        BlePrinter.getInstance().sendCommand(PrinterProtocol.queryTomatoClock(new BlePrinter.TomatoClockCallback() {
            @Override
            public void onTomatoClockListReceived(final int[] info) {
                PrinterP2SApi.notifyTomatoClockReceived(listener, info);
            }
        }));
    }

    /**
     * Delegated to BlePrinter directly, unlike queryTomatoClock, which goes through a protocol
     * command.
     */
    public static void queryTomatoCount(OnTomatoCountRecvListener listener) {
        BlePrinter.getInstance().queryTomatoCount(listener);
    }

    public static void setAlarm(Alarm alarm, OnAlarmSentListener listener) {
        BlePrinter.getInstance().setAlarm(alarm, listener);
    }

    /**
     * Unlike setPowerOffAlarmStatus and setTimeSystem, the switch setters here do not touch the
     * cached ClockInfo at this layer.
     */
    public static void setAlarmNoteON(boolean isON, OnAlarmNoteSentListener listener) {
        BlePrinter.getInstance().setAlarmNoteON(isON, listener);
    }

    /**
     * The Bitmap goes to BlePrinter unchanged along with the listener.
     */
    public static void setAlarmNotePaper(Bitmap bm, OnAlarmNoteSentListener listener) {
        BlePrinter.getInstance().setAlarmNotePaper(bm, listener);
    }

    public static void setAlarmSoundON(boolean isON, OnAlarmToneSentListener listener) {
        BlePrinter.getInstance().setAlarmSoundON(isON, listener);
    }

    public static void setClock(String timeString) {
        BlePrinter printer = BlePrinter.getInstance();
        // versions 0 and 1 set the clock directly, version 2 through a protocol command
        int version = ReceiveBuffer.getProtocolVersion();
        // A version outside 0 to 2 matches neither branch, so the clock is not set.
        if (version == 0 || version == 1) {
            printer.setClock(timeString);
        } else if (version == 2) {
            printer.sendCommand(PrinterProtocol.setClock(timeString));
        }
    }

    public static void setCountdownSoundON(boolean isON, OnAlarmToneSentListener listener) {
        BlePrinter.getInstance().setCountdownSoundON(isON, listener);
    }

    /**
     * Sets the device clock to the phone's current time and uses the same version branches as
     * setClock. The pattern gives underscore-separated fields from year down to seconds, with a
     * 24-hour HH field.
     */
    public static void setCurrentClock() {
        BlePrinter printer = BlePrinter.getInstance();
        int version = ReceiveBuffer.getProtocolVersion();
        if (version == 0 || version == 1) {
            printer.setClock(AppUtils.formatDate(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss"));
        } else if (version == 2) {
            printer.sendCommand(PrinterProtocol.setClock(AppUtils.formatDate(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss")));
        }
    }

    /**
     * Replaces the shared ClockInfo that the notify helpers and some setters write into.
     */
    public static void setCurrentTimeClockInfo(ClockInfo clockInfo) {
        BlePrinter.getInstance().setClockInfo(clockInfo);
    }

    public static void setKeySoundON(boolean isON, OnAlarmToneSentListener listener) {
        BlePrinter.getInstance().setKeySoundON(isON, listener);
    }

    /**
     * Sends 1 for on and 0 for off, then records the choice in the cached ClockInfo right away,
     * without waiting for the device's sent callback.
     */
    public static void setPowerOffAlarmStatus(boolean isON, OnPowerOffAlarmStatusSentListener listener) {
        BlePrinter.getInstance().setPowerOffAlarmStatus(isON ? 1 : 0,
                status -> notifyPowerOffAlarmStatusSent(listener, status));
        BlePrinter.getInstance().getClockInfo().setPowerOffAlarmON(isON);
    }

    /**
     * The wrapping listener routes the echoed seconds through notifyScreenOffTimeSent; the cached
     * ClockInfo is not updated on this path, only when the value is queried.
     */
    public static void setScreenOffTime(int sleepSec, final OnScreenOffTimeSentListener listener) {
        BlePrinter.getInstance().setScreenOffTime(sleepSec, new OnScreenOffTimeSentListener() {
            @Override
            public void onScreenOffTimeSent(final int sleepSecond) {
                PrinterP2SApi.notifyScreenOffTimeSent(listener, sleepSecond);
            }
        });
    }

    /**
     * Records is24h in the cached ClockInfo right after sending, before the device confirms it.
     */
    public static void setTimeSystem(boolean is24h, final OnClockTimeSystemSentListener listener) {
        BlePrinter.getInstance().setTimeSystem(is24h, new OnClockTimeSystemSentListener() {
            @Override
            public void onTimeSystemSent(final int timeSystem) {
                PrinterP2SApi.notifyTimeSystemSent(listener, timeSystem);
            }
        });
        BlePrinter.getInstance().getClockInfo().setIs24H(is24h);
    }

    /**
     * Tomato work and break minutes, note switches, note paper and sound switches all pass to
     * BlePrinter unchanged.
     */
    public static void setTomatoBreakMinute(int minute, OnTomatoClockSentListener listener) {
        BlePrinter.getInstance().setTomatoBreakMinute(minute, listener);
    }

    public static void setTomatoNoteON(boolean isON, OnAlarmNoteSentListener listener) {
        BlePrinter.getInstance().setTomatoNoteON(isON, listener);
    }

    public static void setTomatoNotePaper(Bitmap bm, OnAlarmNoteSentListener listener) {
        BlePrinter.getInstance().setTomatoNotePaper(bm, listener);
    }

    public static void setTomatoSoundON(boolean isON, OnAlarmToneSentListener listener) {
        BlePrinter.getInstance().setTomatoSoundON(isON, listener);
    }

    public static void setTomatoWorkMinute(int minute, OnTomatoClockSentListener listener) {
        BlePrinter.getInstance().setTomatoWorkMinute(minute, listener);
    }

}

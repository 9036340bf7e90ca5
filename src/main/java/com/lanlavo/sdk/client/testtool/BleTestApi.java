package com.lanlavo.sdk.client.testtool;

import com.lanlavo.sdk.client.testtool.callback.StringCallback;
import com.lanlavo.sdk.client.testtool.callback.LongCallback;
import com.lanlavo.sdk.client.testtool.callback.ResultListener;
import com.lanlavo.sdk.client.testtool.callback.StatusListener;
import com.lanlavo.sdk.client.testtool.callback.BooleanCallback;
import com.lanlavo.sdk.client.testtool.callback.TestResultsCallback;
import com.lanlavo.sdk.client.testtool.model.TestResult;

import app.printer.classic.ClassicPrinter;

import app.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Factory-test wrapper. Each test records its mode number before sending. Most result handlers act
 * only while that number still matches, so a late reply to an earlier test is dropped once another
 * test has started.
 */
public class BleTestApi {

    // Keep current test mode to make sure correct method is called on result.
    private static int currentTestMode = 0;

    /**
     * Unlike the test handlers, this one has no mode check, so the report is delivered even if
     * another test has started since.
     */
    private static void notifyTestReport(TestResultsCallback callback, List results) {
        if (callback != null) {
            callback.onResults(results);
        }
    }

    /**
     * Read device test report.
     *
     * @param callback Result callback.
     */
    public static void readTestReport(final TestResultsCallback callback) {
        // 255 is set for consistency only. notifyTestReport never checks it.
        currentTestMode = 255;
        ClassicPrinter.getInstance().readTestReport( results -> notifyTestReport(callback, results));
    }

    /**
     * Guard value 128 matches intoTestMode, the only caller of this handler.
     */
    private static void notifyTestResult(BooleanCallback callback, boolean result) {
        if (currentTestMode == 128 && callback != null) {
            callback.onChecked(result);
        }
    }

    /**
     * Test bluetooth.
     *
     * @param callback Result call back.
     */
    public static void testBluetooth(final BooleanCallback callback) {
        currentTestMode = 4;
        ClassicPrinter.getInstance().testBluetooth(result -> notifyBluetoothTest(callback, result));
    }

    private static void notifyBluetoothTest(BooleanCallback callback, boolean result) {
        if (currentTestMode == 4 && callback != null) {
            callback.onChecked(result);
        }
    }

    /**
     * Test battery ADC.
     *
     * @param callback Result call back.
     */
    public static void testBatteryAdc(final BooleanCallback callback) {
        currentTestMode = 5;
        ClassicPrinter.getInstance().testBatteryAdc(result -> notifyBatteryAdc(callback, result));
    }

    private static void notifyBatteryAdc(BooleanCallback callback, boolean result) {
        if (currentTestMode == 5 && callback != null) {
            callback.onChecked(result);
        }
    }

    /**
     * Test battery charge.
     *
     * @param callback Result call back.
     */
    public static void testBatteryCharge(final BooleanCallback callback) {
        currentTestMode = 1;
        ClassicPrinter.getInstance().testBatteryCharge(result -> notifyBatteryCharge(callback, result));
    }

    private static void notifyBatteryCharge(BooleanCallback callback, boolean result) {
        if (currentTestMode == 1 && callback != null) {
            callback.onChecked(result);
        }
    }

    /**
     * Test RTC.
     *
     * @param callback Result call back.
     */
    public static void testRTC(final BooleanCallback callback) {
        currentTestMode = 7;
        ClassicPrinter.getInstance().testRtc(result -> notifyRtcResult(callback, result));
    }

    private static void notifyRtcResult(BooleanCallback callback, boolean result) {
        if (currentTestMode == 7 && callback != null) {
            callback.onChecked(result);
        }
    }

    /**
     * Test physical button A.
     *
     * @param callback Result call back.
     */
    public static void testPressKeyA(final BooleanCallback callback) {
        currentTestMode = 2;
        // Key index 1 is A, 2 is B, 3 is C. All three keys share mode 2, so the guard cannot tell
        // a late key-A reply from a key-B one.
        ClassicPrinter.getInstance().testKey(1, result -> notifyKeyAResult(callback, result));
    }

    private static void notifyKeyAResult(BooleanCallback callback, boolean result) {
        if (currentTestMode == 2 && callback != null) {
            callback.onChecked(result);
        }
    }

    /**
     * Test physical button B.
     *
     * @param callback Result call back.
     */
    public static void testPressKeyB(final BooleanCallback callback) {
        currentTestMode = 2;
        ClassicPrinter.getInstance().testKey(2, result -> notifyKeyBResult(callback, result));
    }

    private static void notifyKeyBResult(BooleanCallback callback, boolean result) {
        if (currentTestMode == 2 && callback != null) {
            callback.onChecked(result);
        }
    }

    /**
     * Test physical button C.
     *
     * @param callback Result call back.
     */
    public static void testPressKeyC(final BooleanCallback callback) {
        currentTestMode = 2;
        ClassicPrinter.getInstance().testKey(3, result -> notifyKeyCResult(callback, result));
    }

    private static void notifyKeyCResult(BooleanCallback callback, boolean result) {
        if (currentTestMode == 2 && callback != null) {
            callback.onChecked(result);
        }
    }

    /**
     * Test mcu power.
     *
     */
    public static void testMcuPower() {
        currentTestMode = 6;
        // The result is received but ignored. Callers cannot learn whether the MCU power test
        // passed.
        ClassicPrinter.getInstance().testMcuPower(result -> onMcuPowerResult(result));
    }

    private static void onMcuPowerResult(boolean result) {
        // No-op.
    }

    /**
     * Test display white.
     *
     */
    public static void testDisplayWhite() {
        currentTestMode = 3;
        ClassicPrinter printer = ClassicPrinter.getInstance();
        // The result callback is created but not registered.
        ClassicPrinter.TestStatusCallback resultCallback = result -> onDisplayWhiteResult(result);
        // The argument picks the display pattern: 0 is normal, 1 is black, 2 is white. No result
        // ever reaches the caller.
        printer.testDisplay(2);
    }

    private static void onDisplayWhiteResult(boolean result) {
        // No-op.
    }

    /**
     * Test display normal.
     *
     */
    public static void testDisplayNormal() {
        currentTestMode = 3;
        ClassicPrinter printer = ClassicPrinter.getInstance();
        // The result callback is created but not registered.
        ClassicPrinter.TestStatusCallback resultCallback = result -> onDisplayNormalResult(result);
        printer.testDisplay(0);
    }

    private static void onDisplayNormalResult(boolean result) {
        // No-op.
    }

    /**
     * Test display black.
     *
     */
    public static void testDisplayBlack() {
        currentTestMode = 3;
        ClassicPrinter printer = ClassicPrinter.getInstance();
        // The result callback is created but not registered.
        ClassicPrinter.TestStatusCallback resultCallback = result -> onDisplayBlackResult(result);
        printer.testDisplay(1);
    }

    private static void onDisplayBlackResult(boolean result) {
        // No-op.
    }

    /**
     * Test shake hand.
     *
     * @param callback Result call back.
     */
    public static void testShakeHand(BooleanCallback callback) {
        // 254 guards notifyShakeHandResult. Any test started before the reply arrives suppresses
        // it.
        currentTestMode = 254;
        ClassicPrinter.getInstance().testShakeHand(success -> notifyShakeHandResult(callback, success));
    }

    private static void notifyShakeHandResult(BooleanCallback callback, boolean success) {
        if (currentTestMode == 254 && callback != null) {
            callback.onChecked(success);
        }
    }

    /**
     * Set sn to device.
     *
     * @param callback Result call back.
     */
    public static void setSN(final String sn, final StatusListener callback) {
        // Status 1 means success. Every other value, including unexpected ones, reports failure.
        ClassicPrinter.getInstance().setSn(sn, status -> notifySnSet(callback, status));
    }

    private static void notifySnSet(StatusListener callback, int status) {
        if (callback != null) {
            if (status == 1) {
                callback.onSuccess();
            } else {
                callback.onFailed();
            }
        }
    }

    /**
     * Set current clock to device.
     *
     */
    public static void setCurrentClock() {
        // The device clock is set from within ClassicPrinter.setCurrentClock(). No time value is passed from here.
        ClassicPrinter.getInstance().setCurrentClock();
    }

    /**
     * Set time to device.
     *
     */
    public static void setClock(long time) {
        // Format date and send to device.
        String timeStr = AppUtils.formatDate(time, "yyyy_MM_dd_HH_mm_ss");
        // Underscore-separated, 24-hour, second precision. Milliseconds are dropped.
        // notifyClockMillis parses this same pattern, so the two must stay identical.
        ClassicPrinter.getInstance().setClock(timeStr);
    }

    /**
     * The clock is parsed with the default locale. On ParseException the calendar keeps the
     * current phone time, so the listener receives "now" rather than an error.
     */
    private static void notifyClockMillis(LongCallback callback, String clock) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).parse(clock));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time = calendar.getTimeInMillis();
        if (callback != null) {
            // Epoch milliseconds. After a successful parse, the millisecond part is always 0
            // because the pattern has no millisecond field.
            callback.onDelay(time);
        }
    }

    /**
     * Get current clock.
     *
     * @param callback Clock callback.
     */
    public static void getCurrentClock(StringCallback callback) {
        ClassicPrinter.getInstance().getClock( clock -> notifyClock(callback, clock));
    }

    private static void notifyClock(StringCallback callback, String clock) {
        if (callback != null) {
            callback.onResult(clock);
        }
    }

    /**
     * Get current clock in millis.
     *
     * @param callback Millis result callback.
     */
    public static void getCurrentClockMillis(LongCallback callback) {
        // Chains onto getCurrentClock, so this waits for the same device reply and then converts
        // it.
        getCurrentClock(clock -> notifyClockMillis(callback, clock));
    }

    public static void setKey(String sn, ResultListener callback) {
        // The value passed as sn is the key being set. Result 1 means success and anything else
        // means failure, as with setSN.
        ClassicPrinter.getInstance().setKey(sn, result -> notifyKeySet(callback, result));
    }

    private static void notifyKeySet(ResultListener callback, int result) {
        if (callback != null) {
            if (result == 1) {
                callback.onSuccess();
            } else {
                callback.onFailed();
            }
        }
    }

    /**
     * Write device test result report.
     *
     * @param testResult The test result model.
     * @param callback Callback to notify test result.
     */
    public static void writeTestReport(TestResult testResult, BooleanCallback callback) {
        // 130 guards the write-report result. Starting another test before the reply suppresses
        // it.
        currentTestMode = 130;
        ClassicPrinter.getInstance().writeTestReport(testResult, result -> notifyWriteReportResult(callback, result));
    }

    private static void notifyWriteReportResult(BooleanCallback callback, boolean result) {
        if (currentTestMode == 130 && callback != null) {
            callback.onChecked(result);
        }
    }

    /**
     * Into device test mode.
     *
     * @param callback Callback to get result
     */
    public static void intoTestMode(int timeHour, int timeMin, BooleanCallback callback) {
        currentTestMode = 128;
        // timeHour and timeMin are sent as given, without range checks. The result goes through
        // notifyTestResult under guard 128.
        ClassicPrinter.getInstance().enterTestMode(timeHour, timeMin, result -> notifyTestResult(callback, result));
    }

    /**
     * Quit device test mode.
     *
     * @param callback Callback to get result.
     */
    public static void quitTestMode(BooleanCallback callback) {
        currentTestMode = 129;
        // 129 guards notifyQuitTestMode. A reply arriving after another test has started is
        // dropped.
        ClassicPrinter.getInstance().quitTestMode( result -> notifyQuitTestMode(callback, result));
    }

    private static void notifyQuitTestMode(BooleanCallback callback, boolean result) {
        if (currentTestMode == 129 && callback != null) {
            callback.onChecked(result);
        }
    }
}

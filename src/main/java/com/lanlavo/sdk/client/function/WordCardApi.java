package com.lanlavo.sdk.client.function;

import com.lanlavo.sdk.client.BleApi;
import com.lanlavo.sdk.client.callback.wordcard.OnDeleteWordbookStatusListener;
import com.lanlavo.sdk.client.callback.wordcard.OnDevEnterDeepSleepListener;
import com.lanlavo.sdk.client.callback.wordcard.OnDownloadWordbookListener;
import com.lanlavo.sdk.client.callback.wordcard.OnGetExistWordbookListListener;
import com.lanlavo.sdk.client.callback.wordcard.OnGetNeedSyncWordbookListListener;
import com.lanlavo.sdk.client.callback.wordcard.OnGetStudyModeListener;
import com.lanlavo.sdk.client.callback.wordcard.OnGetWordbookCalendarListener;
import com.lanlavo.sdk.client.callback.wordcard.OnGetWordbookProgressListener;
import com.lanlavo.sdk.client.callback.wordcard.OnNoticeDeviceDeleteRecordListener;
import com.lanlavo.sdk.client.callback.wordcard.OnResetWordbookStatusListener;
import com.lanlavo.sdk.client.callback.wordcard.OnSetStudyModeListener;
import com.lanlavo.sdk.client.callback.wordcard.OnWordbookBindListener;
import com.lanlavo.sdk.client.callback.wordcard.OnWordbookBindingStatusListener;
import com.lanlavo.sdk.printer.entity.wordcard.WordbookStatus;

import app.printer.classic.ClassicPrinter;

import app.util.DebugLog;

import java.util.List;

/**
 * Static facade over the ClassicPrinter.getInstance() instance. Every listener is null-checked before use,
 * so callers may pass null to fire a request without waiting for its result.
 */
public class WordCardApi extends BleApi {

    /**
     * Download wordbook with book type and id.
     *
     * @param bookType Book type.
     * @param bookId Wordbook id.
     */
    public static void downloadWordbook(int bookType, long bookId, byte[] bookIdData, final OnDownloadWordbookListener callback) {
        // The listener's onFailed() takes no arguments, so the device's error code and message
        // reach only the log line, not the caller.
        ClassicPrinter.getInstance().downloadWordbook(bookType, bookId, bookIdData, new ClassicPrinter.DownloadCallback() {
            @Override
            public void onStart(long total) {
                DebugLog.logWarnWithLocation("downloadWordbook - total: " + total);
                if (callback != null) {
                    callback.onStart(total);
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                DebugLog.logWarnWithLocation("downloadWordbook - progress: " + progress + ", total: " + total);
                if (callback != null) {
                    callback.onProgress(progress, total);
                }
            }

            @Override
            public void onSuccess(String path) {
                DebugLog.logWarnWithLocation("downloadWordbook - onSuccess");
                if (callback != null) {
                    callback.onSuccess(path);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                // The log shows only that it failed. The code and message are not printed.
                DebugLog.logWarnWithLocation("downloadWordbook - onFailed");
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Same listener mapping as downloadWordbook, but the request goes through
     * downloadWordbookProgress(...) instead of downloadWordbook(...). The log text is the same, so entries from the two methods look alike.
     */
    public static void downloadWordbookProgress(int bookType, long bookId, byte[] bookIdData, final OnDownloadWordbookListener callback) {
        ClassicPrinter.getInstance().downloadWordbookProgress(bookType, bookId, bookIdData, new ClassicPrinter.DownloadCallback() {
            @Override
            public void onStart(long total) {
                DebugLog.logWarnWithLocation("downloadWordbook - total: " + total);
                if (callback != null) {
                    callback.onStart(total);
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                DebugLog.logWarnWithLocation("downloadWordbook - progress: " + progress + ", total: " + total);
                if (callback != null) {
                    callback.onProgress(progress, total);
                }
            }

            @Override
            public void onSuccess(String path) {
                DebugLog.logWarnWithLocation("downloadWordbook - onSuccess");
                if (callback != null) {
                    callback.onSuccess(path);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                DebugLog.logWarnWithLocation("downloadWordbook - onFailed");
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Get wordbook calendar record.
     *
     * @param bookType Book type.
     * @param bookId Wordbook id.
     */
    public static void getWordbookCalendarRecord(int bookType, long bookId, final OnGetWordbookCalendarListener callback) {
        // The calendar bytes are passed on unparsed. The listener decodes them.
        ClassicPrinter.getInstance().getCalendarRecord(bookType, bookId, new ClassicPrinter.CalendarCallback() {
            @Override
            public void onSuccess(byte[] data) {
                if (callback != null) {
                    callback.onGetSuccess(data);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onGetFailed(code, message);
                }
            }
        });
    }

    /**
     * Get wordbook progress record.
     *
     * @param bookType Book type.
     * @param bookId Wordbook id.
     */
    public static void getWordbookProgressRecord(int bookType, long bookId, final OnGetWordbookProgressListener callback) {
        // The progress bytes are passed on unparsed, the same way as the calendar record.
        ClassicPrinter.getInstance().getProgressRecord(bookType, bookId, new ClassicPrinter.ProgressCallback() {
            @Override
            public void onSuccess(byte[] data) {
                if (callback != null) {
                    callback.onGetSuccess(data);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onGetFailed(code, message);
                }
            }
        });
    }

    /**
     * Attempt to bind device with book id specified.
     *
     * @param bookId Wordbook id.
     */
    public static void bindDevice(final long bookId) {
        // Sends the bind request straight away, with no binding-status check and no result
        // callback. Compare bindDevice(long, OnWordbookBindListener).
        ClassicPrinter.getInstance().bind(bookId, null);
    }

    /**
     * Attempt to bind device with book id specified.
     *
     * @param bookId Wordbook id.
     * @param callback Callback to run on attempt success or failed.
     */
    public static void bindDevice(final long bookId, OnWordbookBindListener callback) {
        // Checks the binding status first and binds only if the device is unbound. If the status
        // query never answers, the listener is never called.
        getDeviceBindingStatus(bookId, bindingStatus -> notifyBindResult(callback, bookId, bindingStatus));
    }

    /**
     * bindingStatus is the value already mapped by notifyBindingStatus: -1 means bound by another
     * user, 0 means unbound, 1 means already bound. Any other value leaves the listener uncalled.
     */
    private static void notifyBindResult(OnWordbookBindListener callback, long bookId, int bindingStatus) {
        switch (bindingStatus) {
        case -1:
            if (callback != null) {
                callback.onBindFailed(-1, "Device has been bonded by other user.");
            }
            // Runs after onBindFailed, so the listener is told before the connection is dropped.
            disconnDevice();
            break;
        case 0:
            // Bind first, then report success.
            ClassicPrinter.getInstance().bind(bookId, null);
        // Case 0 falls through on purpose. Adding a break above this line would stop success from
        // being reported after a fresh bind.
        case 1:
            if (callback != null) {
                callback.onBindSuccess();
            }
            break;
        }
    }

    /**
     * Unbind current device.
     */
    public static void unbindDevice() {
        // Fire-and-forget: no result is passed back to the caller.
        ClassicPrinter.getInstance().unbind(null);
    }

    /**
     * Get current device's binding status.
     *
     * @param bookId Wordbook id.
     * @param callback Callback to get binding status.
     */
    public static void getDeviceBindingStatus(long bookId, OnWordbookBindingStatusListener callback) {
        // Raw device status is converted before it reaches the listener, so listeners never see
        // raw device values.
        ClassicPrinter.getInstance().getBindingStatus(bookId, bindingStatus -> notifyBindingStatus(callback, bindingStatus));
    }

    /**
     * Maps raw status to listener status: 0 becomes -1, 1 stays 1, 2 becomes 0. For example, a
     * device reporting 2 gives 0 here, which makes bindDevice bind and then report success. Any
     * other raw value is dropped silently.
     */
    private static void notifyBindingStatus(OnWordbookBindingStatusListener callback, int status) {
        switch (status) {
        case 0:
            if (callback != null) {
                callback.onBindingStatus(-1);
            }
            break;
        case 1:
            if (callback != null) {
                callback.onBindingStatus(1);
            }
            break;
        case 2:
            if (callback != null) {
                callback.onBindingStatus(0);
            }
            break;
        }
    }

    /**
     * Tell device that sync task is going to start.
     */
    public static void syncTaskStart() {
        // 0 marks the start and 1 marks the end. Call syncTaskEnd after every syncTaskStart so the
        // pair stays matched on the device.
        ClassicPrinter.getInstance().syncTask(0);
    }

    /**
     * Tell device that sync task has end.
     */
    public static void syncTaskEnd() {
        ClassicPrinter.getInstance().syncTask(1);
    }

    /**
     * Notify device that app has deleted the records of the book specified.
     *
     * @param bookType Book type.
     * @param bookId Wordbook id.
     * @param callback Callback to get delete record result.
     */
    public static void noticeDeviceDeleteRecord(int bookType, long bookId, OnNoticeDeviceDeleteRecordListener callback) {
        ClassicPrinter.getInstance().noticeDeleteRecord(bookType, bookId, success -> notifyDeleteRecord(callback, success));
    }

    private static void notifyDeleteRecord(OnNoticeDeviceDeleteRecordListener callback, boolean success) {
        if (callback != null) {
            callback.onNoticeDeviceDeleteRecord(success);
        }
    }

    /**
     * Get a list of book that already exist on current device.
     *
     * @param callback Callback to notify get result.
     */
    public static void getExistWordbookList(OnGetExistWordbookListListener callback) {
        // The list element type is not fixed here. The raw List is passed through as the device
        // returned it.
        ClassicPrinter.getInstance().getExistWordbookList( bookList -> notifyExistWordbookList(callback, bookList));
    }

    private static void notifyExistWordbookList(OnGetExistWordbookListListener callback, List bookList) {
        if (callback != null) {
            callback.onGetExistWordbookList(bookList);
        }
    }

    /**
     * Reset wordbook progress.
     *
     * @param bookType Book type.
     * @param bookId Wordbook id.
     * @param resetType Reset type.
     * @param callback Callback to get reset result.
     */
    public static void resetWordbook(int bookType, long bookId, int resetType, OnResetWordbookStatusListener callback) {
        // resetType is sent as given. No range is checked here.
        ClassicPrinter.getInstance().resetWordbook(bookType, bookId, resetType, success -> notifyResetStatus(callback, success));
    }

    private static void notifyResetStatus(OnResetWordbookStatusListener callback, boolean success) {
        if (callback != null) {
            callback.onResetStatus(success);
        }
    }

    /**
     * Get list of books that need to be synced.
     *
     * @param callback Callback to notify get result.
     */
    public static void getNeedSyncWordbookList(final OnGetNeedSyncWordbookListListener callback) {
        ClassicPrinter.getInstance().getNeedSyncWordbookList( bookList -> notifyNeedSyncWordbookList(callback, bookList));
    }

    private static void notifyNeedSyncWordbookList(OnGetNeedSyncWordbookListListener callback, List bookList) {
        if (callback != null) {
            callback.onBookListNeedSync(bookList);
        }
    }

    /**
     * Get word book current study mode.
     *
     * @param callback Callback to get study mode result.
     */
    public static void getWordbookStudyMode(OnGetStudyModeListener callback) {
        ClassicPrinter.getInstance().getStudyMode( studyMode -> notifyStudyMode(callback, studyMode));
    }

    private static void notifyStudyMode(OnGetStudyModeListener callback, List wordbookStatusList) {
        if (callback != null) {
            callback.onStudyModeReceived(wordbookStatusList);
        }
    }

    /**
     * Set word book study mode.
     *
     * @param wordbookStatusList Wordbook status list to set study mode.
     * @param callback Callback to get set status result.
     */
    public static void setWordbookStudyMode(List<WordbookStatus> wordbookStatusList, OnSetStudyModeListener callback) {
        // The list is passed on as given, with no empty or null check.
        ClassicPrinter.getInstance().setStudyMode(wordbookStatusList, success -> notifySetStudyModeStatus(callback, success));
    }

    private static void notifySetStudyModeStatus(OnSetStudyModeListener callback, boolean success) {
        if (callback != null) {
            callback.onSetStudyModeStatus(success);
        }
    }

    /**
     * Notify device to enter deep sleep mode.
     *
     * @param callback Callback to get enter sleep mode result.
     */
    public static void enterDeepSleep(OnDevEnterDeepSleepListener callback) {
        ClassicPrinter.getInstance().enterDeepSleep( success -> notifyDeepSleepStatus(callback, success));
    }

    private static void notifyDeepSleepStatus(OnDevEnterDeepSleepListener callback, boolean success) {
        if (callback != null) {
            callback.onDevDeepSleepStatus(success);
        }
    }

    /**
     * Delete wordbook.
     *
     * @param bookType Book type.
     * @param bookId Wordbook id.
     * @param callback Callback to get delete status result.
     */
    public static void deleteWordbook(int bookType, long bookId, OnDeleteWordbookStatusListener callback) {
        // Only a success flag comes back. The caller gets no failure reason.
        ClassicPrinter.getInstance().deleteWordbook(bookType, bookId, success -> notifyDeleteStatus(callback, success));
    }

    private static void notifyDeleteStatus(OnDeleteWordbookStatusListener callback, boolean success) {
        if (callback != null) {
            callback.onDeleteStatus(success);
        }
    }
}

package app.print.dispatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import device.bluetooth.link.BluetoothIoThread;
import app.util.AppUtils;

/**
 * Binary-message sender using a dedicated dispatcher thread.
 *
 * <p>This class routes outgoing {@code byte[]} messages to the active
 * {@link BluetoothIoThread} through an internal {@link Handler}.</p>
 */
public class MessageSender {
    static { AppUtils.logTag(MessageSender.class); }

    private static volatile MessageSender instance = null;

    /**
     * Return the lazily initialized singleton sender.
     *
     * @return the shared {@link MessageSender}
     */
    public static MessageSender getInstance() {
        if (instance == null) {
            synchronized (MessageSender.class) {
                if (instance == null) {
                    instance = new MessageSender();
                }
            }
        }
        return instance;
    }

    private Handler handler;

    /** Start the dedicated dispatcher thread and allocate its handler. */
    private MessageSender(){
        // 创建消息发送线程
        HandlerThread mSendPrintHandlerThread = new HandlerThread("send_print_data");
        mSendPrintHandlerThread.start();

        Looper mSendPrintLooper = mSendPrintHandlerThread.getLooper();
        handler = new Handler(mSendPrintLooper){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                byte[] bytes = data.getByteArray("byte");
                // each message carries the I/O thread it was queued for
                BluetoothIoThread ioThread = (BluetoothIoThread) msg.obj;
                switch (msg.what){
                    // 打印指令
                    case 2:
                        if (ioThread != null){
                            ioThread.write(bytes);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Queue one outgoing packet for transmission on the worker thread.
     *
     * @param ioThread active Bluetooth I/O thread that will perform the write
     * @param sendBuff serialized packet to transmit
     */
    public void sendData(BluetoothIoThread ioThread, byte[] sendBuff) {
        Message msg = Message.obtain();
        msg.obj = ioThread;
        // 1. 把数据放到 Bundle 中
        Bundle data = new Bundle();
        data.putByteArray("byte", sendBuff);
        // 2. 把 Bundle放到 Message 中
        msg.setData(data);
        // 3. 把 Message 放到 Handler 中
        msg.what = 2;// 指定此消息的标志
        handler.sendMessageDelayed(msg, 0);
    }
}

/*
 * Runs a Looper message loop that executes posted Runnables one at a time, in post order, on its
 * own thread. run builds the Handler on this thread, sets the ready flag and notifies the signal
 * object the creator waits on. post wraps a Runnable in a message with what 0; before the handler
 * exists it only logs, and the Runnable is dropped.
 */
package com.prirerex.Android.pdf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

public class MuPdfWorkerThread extends Thread {
    private Handler _handler = null;
    private boolean _ready = false;
    private Object _readySignal = null;

    public MuPdfWorkerThread(Object readySignal) {
        _readySignal = readySignal;
    }

    public synchronized boolean isReady() {
        return _ready;
    }

    public synchronized void post(Runnable runnable) {
        if (_handler == null) {
            DpsLog.e(DpsLogCategory.PDF, "MuPdfWorkerThread._handler is null");
        } else {
            Message msg = _handler.obtainMessage();
            msg.what = 0;
            msg.obj = runnable;
            this._handler.sendMessage(msg);
        }
    }

    @Override
    public void run() {
        setName("MuPdfWorkerThread");
        // Looper.prepare must come before the Handler is created, because the Handler binds to
        // this thread's Looper.
        Looper.prepare();
        this._handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored.
                switch (msg.what) {
                    case 0:
                        Runnable r = (Runnable) msg.obj;
                        r.run();
                        break;
                }
            }
        };
        _ready = true;
        synchronized (_readySignal) {
            _readySignal.notify();
        }
        // Blocks for the rest of the thread's life, dispatching messages to handleMessage.
        Looper.loop();
    }
}

/*
 * Messages reach this Handler and go to the base implementation, which is empty, so they are
 * dropped.
 */
package com.norrivex.android.vo;

import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}

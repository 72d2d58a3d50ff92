/*
 * Counts down a fixed span and, on each tick and at the finish, posts a message to the given
 * handler, with what set to IN_RUNNING or END_RUNNING and obj set to display text built from
 * string resources. The handler's owner decides how to show that text.
 */
package com.pelratix.aifeng.mehooh.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import com.pelratix.aifeng.mehooh.R;

public class RegisterCodeTimer extends CountDownTimer {

    private Handler mHandler;
    private Context context;
    public static final int IN_RUNNING = 1001;
    public static int END_RUNNING = 1002;

    public RegisterCodeTimer(Context context, long millisInFuture, long countDownInterval, Handler mHandler) {
        super(millisInFuture, countDownInterval);
        this.mHandler = mHandler;
        this.context = context;
    }

    @Override
    public void onFinish() {
        if (mHandler != null) {
            mHandler.obtainMessage(END_RUNNING, context.getString(R.string.resend)).sendToTarget();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mHandler != null) {
            // Integer division floors the seconds: with 59,500 ms left the text becomes 59
            // followed by the resend1 string.
            mHandler.obtainMessage(IN_RUNNING, millisUntilFinished / 1000 + context.getString(R.string.resend1)).sendToTarget();
        }
    }

}

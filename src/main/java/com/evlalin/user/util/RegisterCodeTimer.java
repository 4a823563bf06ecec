/*
 * Drives the verification-code countdown. Each tick posts IN_RUNNING with a seconds label and
 * saves the seconds under DOWN_TIME; the end posts END_RUNNING with the reset label.
 */
package com.evlalin.user.util;

import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;

import com.evlalin.user.main.MyContext;

public class RegisterCodeTimer extends CountDownTimer {

    private Handler mHandler;
    private SharedPreferences sharedPreferences;
    public static final int IN_RUNNING = 1001;
    public static int END_RUNNING = 1002;

    public RegisterCodeTimer(long millisInFuture, long countDownInterval, Handler handler) {
        super(millisInFuture, countDownInterval);
        sharedPreferences = MyContext.getInstance().getSharedPreferences();
        this.mHandler = handler;
    }

    @Override
    public void onFinish() {
        // With a null handler nothing is posted, and in onTick nothing is saved either.
        if (mHandler != null) {
            mHandler.obtainMessage(END_RUNNING, "获取验证码").sendToTarget();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mHandler != null) {
            // Example: 59,990 ms left rounds to 60, minus one gives 59, so the label reads
            // "59s后重新获取".
            int time = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
            sharedPreferences.edit().putInt(AppConfig.DOWN_TIME, time).commit();
            mHandler.obtainMessage(IN_RUNNING, time + "s后重新获取").sendToTarget();
        }
    }
}

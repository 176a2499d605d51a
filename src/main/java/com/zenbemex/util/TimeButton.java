package com.zenbemex.util;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The get-code button: setStart disables it and counts down "<n>秒" + textAfter, then it shows
 * textBefore and is enabled again. The end time is kept across activity re-creation.
 */
public class TimeButton extends Button {
    /** Elapsed-realtime end of the running countdown, shared across re-created activities. */
    private static long endTime;
    private String textAfter = "秒后重新获取";
    private String textBefore = "点击获取验证码";
    private long length = 60 * 1000;
    private CountDownTimer timer;

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        return this;
    }

    public TimeButton setLenght(long length) {
        this.length = length;
        return this;
    }

    public void setStart() {
        endTime = SystemClock.elapsedRealtime() + length;
        count(length);
    }

    /** Resumes a countdown still running from before the activity was re-created. */
    public void onCreate(Bundle savedInstanceState) {
        long left = endTime - SystemClock.elapsedRealtime();
        if (left > 0) {
            count(left);
        }
    }

    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void count(long millis) {
        onDestroy();
        setEnabled(false);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(millisUntilFinished / 1000 + textAfter);
            }

            @Override
            public void onFinish() {
                setText(textBefore);
                setEnabled(true);
            }
        }.start();
    }
}

/*
 * A TextView that counts down before a verification code can be resent. start() runs a 60-second
 * CountDownTimer: each tick disables the view and shows the seconds left, and onFinish enables it
 * again with a resend label. Each view builds one timer in its constructor and reuses it on every
 * start, and detaching from the window cancels it.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 验证码 倒计时
 */
public class CountDownTimmerView extends TextView {

    //倒计时处理器
    private CodeCountDownTimer countDownTimer;

    public CountDownTimmerView(Context context) {
        super(context);
        initTimer();
    }

    public CountDownTimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTimer();
    }

    public CountDownTimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTimer();
    }

    private void initTimer() {
        // 60,000 ms in total with a tick every 1,000 ms.
        countDownTimer = new CodeCountDownTimer(this, (long) 60 * 1000, 1000);
    }


    /**
     * 开始计时
     */
    public void start() {
        countDownTimer.start();
    }

    /**
     * 控件销毁时
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further ticks from updating a view that has left the window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * 计时逻辑
     */
    static class CodeCountDownTimer extends CountDownTimer {
        private TextView textView;

        /**
         * @param textView          显示的View
         * @param millisInFuture    总计时时间
         * @param countDownInterval 计时间隔
         */
        public CodeCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
        }


        @Override
        public void onFinish() {
            // Re-enabling and making the view clickable again is what lets the user ask for a new
            // code.
            if (null != textView) {
                textView.setText("重发验证码");
                textView.setEnabled(true);
                textView.setClickable(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (null != textView) {
                // Each tick disables clicks, so repeated taps cannot restart the countdown while
                // it runs.
                textView.setClickable(false);
                textView.setEnabled(false);
                // Integer division drops the fraction, e.g. 59,400 ms shows as "59秒后重发".
                textView.setText(millisUntilFinished / 1000 + "秒后重发");
            }
        }
    }
}

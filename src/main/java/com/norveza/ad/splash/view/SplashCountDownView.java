package com.norveza.ad.splash.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.ad.splash.SplashAdListener;
import com.norveza.ad.splash.SplashData;
import com.norveza.base.common.MessageHandler;
import com.norveza.controller.main.R;

/**
 * 开屏广告倒计时控件
 */
public class SplashCountDownView extends LinearLayout implements View.OnClickListener, MessageHandler.HandlerListener {
    /**
     * MessageHandler routes each delayed message back to handleMessage here; one message is one
     * tick.
     */
    private Handler mHandler;

    private TextView countDownText;

    private SplashAdListener splashAdListener;

    private SplashData splashData;

    private int remainingSeconds;

    public SplashCountDownView(Context context) {
        this(context, null);
    }

    public SplashCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mHandler = new MessageHandler(this);

        countDownText = new TextView(context);
        countDownText.setTextColor(context.getResources().getColor(R.color.splash_countdown_time_color));
        TextView countDownJump = new TextView(context);
        addView(countDownText);

        View line = new View(context);
        line.setBackgroundColor(context.getResources().getColor(R.color.splash_countdown_jump_color));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 1), DisplayUtils.dip2px(context, 12));
        lineParams.leftMargin = DisplayUtils.dip2px(context, 4);
        lineParams.rightMargin = DisplayUtils.dip2px(context, 4);
        line.setLayoutParams(lineParams);
        addView(line);
        addView(countDownJump);

        countDownJump.setTextColor(context.getResources().getColor(R.color.splash_countdown_jump_color));

        countDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.splash_countdown_size));
        countDownJump.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.splash_countdown_size));
        countDownJump.setText(context.getString(R.string.skip_btn));

        setOnClickListener(this);
    }

    public void startCountDown() {
        // The countdown is fixed at 5 seconds, one tick per 1000 ms.
        remainingSeconds = 5;
        countDownText.setText(getShowSecond());
        // Pending ticks are cleared so a second start does not run two tick chains at once.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private String getShowSecond() {
        StringBuilder sb =  new StringBuilder();
        // 0 is shown as 1, so the label reads 5s, 4s, 3s, 2s, 1s and then stays at 1s when
        // finishing.
        return sb.append(remainingSeconds == 0 ? 1 : remainingSeconds).append("s").toString();
    }

    @Override
    public void handleMessage(Message msg) {
        // At 0 the finish callback fires once and no further tick is queued. Below 0, after a
        // cancel, a tick changes nothing.
        remainingSeconds--;
        if (remainingSeconds >= 0) {
            countDownText.setText(getShowSecond());
        }
        if (remainingSeconds == 0) {
            if (splashAdListener != null) {
                splashAdListener.onSplashFinish(null, true, 0, 0);
            }
        } else if (remainingSeconds > 0) {
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * 取消倒计时
     */
    public void cancelCountDown() {
        mHandler.removeCallbacksAndMessages(-1);
        // -1 makes any tick still arriving drop below zero, so it neither updates the label nor
        // calls onSplashFinish.
        remainingSeconds = -1;
    }

    @Override
    public void onClick(View v) {
        // Cancel runs before onSkipClick so a skip is not followed by a timed finish.
        cancelCountDown();
        if (splashAdListener != null) {
            splashAdListener.onSkipClick(splashData);
        }
    }

    public void setSplashAdListener(SplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }

    public void setSplashData(SplashData splashData) {
        this.splashData = splashData;
    }
}

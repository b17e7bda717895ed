/*
 * Shows an ad countdown line: a hint text with a number to its left, updated once a second on the
 * main looper by a handler that holds this view only weakly. bindAd starts counting from the
 * extension info's duration only when the page mark differs from the current one, so returning to
 * the same ad page does not restart it. When the count reaches zero, the number is hidden, the
 * hint switches to the end text, finished becomes true and the handler is dropped. releaseAd stops
 * and hides the countdown when the released mark differs from the current ad, and onDestroy
 * removes any pending ticks.
 */
package com.norveza.reader.extensions.view.ad.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.controller.main.R;
import com.norveza.y4.skin.ReaderSkinResources;

import java.lang.ref.WeakReference;

/**
 * 倒计时控件
 *
 */
public class CountdownView extends StatusItem {

    private Context mContext;
    private TextWidget hintView;
    private TextWidget timeView;
    /**
     * True before any countdown starts, once zero is reached and after a release; each positive
     * tick sets it false.
     */
    private boolean finished = true;
    private Handler handler;
    private Reader mReader;
    // 当前倒计时对应的页面标记
    private MarkInfo currentAd;

    public CountdownView(Reader reader) {
        super(reader.getContext());
        mReader = reader;
        mContext = reader.getContext();
        hintView = new TextWidget(mContext);
        timeView = new TextWidget(mContext);
        hintView.setDescription("倒计时提示文案");
        timeView.setDescription("倒计时的总时间");

        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed){
            return;
        }
        hintView.setBounds(0, 0, getWidth(), getHeight());
        // The number is placed just left of the hint's text width: a width of 600, a hint of 200
        // and a number of 20 give (600 - 200) / 2 - 20 = 180.
        timeView.setBounds((getWidth() - hintView.measureTextWidth()) / 2 - timeView.getMeasuredWidth(), 0, getWidth(), getHeight());

    }

    public void startCountdown(int startDuration) {
        hintView.setText(mContext.getString(R.string.ad_duration_time));
        timeView.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        timeView.setText(String.valueOf(startDuration));
        // Repositioned after the new text is set so that the measured width matches the new
        // digits.
        timeView.setBounds((getWidth() - hintView.measureTextWidth()) / 2 - timeView.getMeasuredWidth(), 0, getWidth(), getHeight());
        // The handler is created on first use; a reused handler has its pending ticks removed
        // first, so two countdowns never run together.
        if (handler == null) {
            handler = new CountdownHandler(Looper.getMainLooper(), this);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
        // The first tick is sent at once; a duration of 0 sends nothing, so the start text stays
        // as set above.
        sendTick(startDuration);
    }

    public void updateTheme() {
        hintView.setTextColor(ReaderSkinResources.getColorC1());
        timeView.setTextColor(ReaderSkinResources.getAdCountDownColor());
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 初始化相关UI元素
     */
    private void init() {
        hintView.setTextColor(ReaderSkinResources.getColorC1());
        hintView.setTextSize(13);
        timeView.setTextSize(13);
        timeView.setTextColor(ReaderSkinResources.getAdCountDownColor());

        addWidget(hintView);
        addWidget(timeView);
    }


    private static class CountdownHandler extends Handler {
        private WeakReference<CountdownView> ownerRef;
        /**
         * Shared across all handlers: the value is decremented only once tickCount exceeds this
         * limit.
         */
        private static int repeatLimit = 1;
        /**
         * Counted per handler, so each newly created handler starts again from 0.
         */
        private int tickCount;


        public CountdownHandler(Looper looper, CountdownView view) {
            super(looper);
            ownerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CountdownView view = ownerRef.get();
            if (view == null) {
                return;
            }
            // Trace from 5: the first tick shows 5 and re-sends 5, the second shows 5 again and
            // sends 4, and later ticks count down to 0, so the starting value stays on screen for
            // two seconds.
            if (msg.what == 1001) {
                // The message carries a boxed Integer, which the cast unboxes.
                int remainTime = (int) msg.obj;
                view.updateTime(remainTime);
                Message message = Message.obtain();
                message.what = 1001;

                ++tickCount;
                if (tickCount > repeatLimit) {
                    message.obj = remainTime - 1;
                } else {
                    message.obj = remainTime;
                }

                // No tick is scheduled once zero or a negative value arrives; updateTime has
                // already ended the countdown for that value.
                if (remainTime > 0) {
                    sendMessageDelayed(message, 1000);
                }
            }
        }
    }

    /**
     * 更新时间
     */
    private void updateTime(int time) {
        if (time > 0) {
            final CharSequence oldTime = timeView.getText();
            final String newTime = String.valueOf(time);
            timeView.setText(newTime);
            // The number is repositioned only when its digit count changes, for example from 10 to
            // 9.
            if (oldTime != null && newTime.length() != oldTime.length()) {
                timeView.setBounds((getWidth() - hintView.measureTextWidth()) / 2 - timeView.getMeasuredWidth(), 0, getWidth(), getHeight());
            }
            hintView.setText(mContext.getString(R.string.ad_duration_time));


            timeView.setVisible(true);
            hintView.setVisible(true);
            finished = false;
        } else {
            timeView.setVisible(false);
            hintView.setText(mContext.getString(R.string.ad_dur_end_keep_read));
            hintView.setVisible(true);
            finished = true;

            // Dropping the handler means the next startCountdown builds a new one whose tick count
            // starts at 0.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }

        setVisible(true);
        // Redraws so the new number or the end text appears without a page relayout.
        invalidateSelf();

    }


    private void sendTick(int duration) {
        if (handler != null && duration != 0) {
            Message message = handler.obtainMessage();
            message.what = 1001;
            message.obj = duration;
            handler.sendMessage(message);
        }
    }

    public void releaseAd(MarkInfo markInfo) {
        // Nothing happens when no ad is current or when the released mark is the same location as
        // the current ad, so the countdown keeps running on its own page.
        if (currentAd != null && !currentAd.isSameLocation(markInfo)) {
            currentAd = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            finished = true;
            if (isVisible()) {
                setVisible(false);
                // 需要刷新页面
                if (mReader != null && markInfo != null) {
                    mReader.updatePageContent(markInfo);
                }
            }
        }
    }

    public void bindAd(MarkInfo markInfo, BookAppendExtInfo bookAppendExtInfo) {
        finished = true;
        // The countdown restarts when there is no mark, no current ad or a different location;
        // bookAppendExtInfo is dereferenced, so it must be non-null on that path.
        if (markInfo == null || currentAd == null || !markInfo.isSameLocation(currentAd)) {
            this.currentAd = markInfo;
            startCountdown(bookAppendExtInfo.getDurationTime());
            setVisible(true);
        }
    }

    public void onDestroy() {
        // Only pending messages are removed; the handler reference is kept.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}

/*
 * Assembles the footer feature: one `CountdownFooterView` shared by a page layer, a GL bitmap
 * layer, a touch listener and a click handler. The two layers are enabled from opposite values of
 * the paginate strategy's custom-draw flag. `refresh` therefore updates whichever is active,
 * preferring the page layer. Callers set content once, then drive the countdown with
 * `updateCountdown`. The internal timer ticks each second but only triggers a redraw when the
 * shown minute changes and the footer is visible. When it finishes, the free-read state is reset
 * through the click handler.
 */
package com.norveza.reader.extensions.footer.countdown;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.EmptyReadListener;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderListener;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.BaseExtension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.GestureListener;
import com.bravadex.android.readsdk.extension.Renderer;
import com.norveza.reader.ReaderPresenter;
import com.norveza.reader.update2.BookInfoUpdater;

public class FooterExtension extends BaseExtension {

    private AbstractFooter footer;

    private FooterLayer footerLayer;

    private FooterBitmapLayer bitmapLayer;

    private FooterTouchListener touchListener;

    private FooterClickHandler clickHandler;

    private FooterCountdownTimer countdownTimer;

    public FooterExtension(Reader reader, BookInfoUpdater bookInfoUpdater, ReaderPresenter readController) {
        super(reader);

        footer = new CountdownFooterView(reader.getContext(), reader, readController.getPageManager(), readController.getBookInfo());
        footerLayer = new FooterLayer(reader, footer);
        bitmapLayer = new FooterBitmapLayer(reader, footer);
        touchListener = new FooterTouchListener(reader, footer);
        clickHandler = new FooterClickHandler(reader, readController, bookInfoUpdater, touchListener);

        // Page updates and parameter changes both reach the footer from now on; the explicit
        // `updateParams` call sizes it immediately.
        reader.registerCallback(readerCallback);
        reader.registerParamObserver(footer);

        footer.updateParams(reader.getRenderParams());
    }

    public void updateOperation(BookInfoUpdater bookInfoUpdater) {
        if (clickHandler != null && bookInfoUpdater != null) {
            clickHandler.updateOperation(bookInfoUpdater);
        }
    }

    public void setContent(String text, int drawable) {
        if (drawable > 0) {
            footer.setIcon(drawable);
        }
        if (!TextUtils.isEmpty(text)) {
            footer.setText(text);
        }
    }

    /**
     * Starting replaces any running timer; otherwise the timer is cancelled. The given time is
     * shown and redrawn either way, even if the minute value is unchanged.
     */
    public void updateCountdown(int leftTime, boolean countdown) {
        if (countdown) {
            startCountdown(leftTime);
        } else {
            cancelCountdown();
        }
        footer.updateRemaining(leftTime);
        refresh();
    }

    @Override
    public ExtensionListener getListener() {
        return footerLayer;
    }

    @Override
    public Renderer getRenderer() {
        return bitmapLayer;
    }

    @Override
    public GestureListener getGestureListener() {
        return touchListener;
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    /**
     * Only one path redraws: the page layer when enabled, otherwise an invalidate of the read view
     * for the bitmap layer.
     */
    public void refresh() {
        if (footerLayer.isEnable()) {
            getReader().updateSingleLayer(footerLayer);
        } else if (bitmapLayer.isEnable()) {
            getReader().getReadView().invalidateView();
        }
    }

    @Override
    public void onDestroy() {
        cancelCountdown();
        super.onDestroy();
    }

    /**
     * Any running timer is cancelled first, so at most one exists. A non-positive time leaves none
     * running.
     */
    private void startCountdown(int leftTime) {
        cancelCountdown();
        if (leftTime > 0) {
            countdownTimer = new FooterCountdownTimer(leftTime);
            countdownTimer.start();
        }
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Skips redraws for ticks within the same displayed minute or while the footer is hidden.
     */
    private void onCountdownTick(int seconds) {
        if (footer.updateRemaining(seconds) && footer.isShow()) {
            refresh();
        }
    }

    private final ReaderListener readerCallback = new EmptyReadListener() {
        @Override
        public void onPageUpdated(MarkInfo markInfo) {
            if (footerLayer.isEnable()) {
                getReader().updateSingleLayer(footerLayer);
            }
        }
    };

    private class FooterCountdownTimer extends CountDownTimer {

        FooterCountdownTimer(int leftTime) {
            // The product leftTime * 1000 is computed as an int before widening to long, then
            // ticks come once per second.
            super(leftTime * 1000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are truncated, so 59.9 seconds left reports 59. The view rounds up to
            // minutes afterwards.
            onCountdownTick((int) (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            if (clickHandler != null) {
                clickHandler.resetFreeRead(true);
            }
        }
    }
}

/*
 * Detects single taps inside the footer and forwards them to the registered click listener. A tap
 * counts only while the footer is showing and has non-empty bounds. The tap is converted into
 * footer-local coordinates using the same bottom-centred placement the layers draw with. A matched
 * tap is consumed; every other tap passes on.
 */
package com.norveza.reader.extensions.footer.countdown;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.extension.EmptyGestureListener;

public class FooterTouchListener extends EmptyGestureListener {

    private Reader mReader;

    private AbstractFooter footer;

    private OnFooterClickListener clickListener;

    public FooterTouchListener(Reader reader, AbstractFooter footer) {
        this.mReader = reader;
        this.footer = footer;
    }

    public void setClickListener(OnFooterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (clickListener != null && footer.isShow()) {
            if (mReader != null) {
                Rect bounds = footer.getBounds();
                if (bounds.isEmpty()) {
                    return false;
                }
                int width = footer.getWidth();
                int height = footer.getHeight();

                // The footer is drawn centered at the bottom of the page
                ReaderParams params = mReader.getRenderParams();
                int left = (params.getPageWidth() - width) / 2;
                int top = params.getPageHeight() - height;

                // With a 1080x1920 page and a 200x40 footer, left is 440 and top is 1880. A tap at
                // (500, 1900) becomes (60, 20), which lies inside the bounds (0, 0, 200, 40).
                if (bounds.contains((int) (event.getX() - left), (int) (event.getY() - top))) {
                    clickListener.onClick();
                    return true;
                }
            }
        }
        return false;
    }

    public interface OnFooterClickListener {
        void onClick();
    }
}

/*
 * Lays out a battery item and a time item side by side as one status item, each centred
 * vertically. The battery takes the first 21.5dp and the time starts where the battery ends. The
 * reported width is the sum of both parts, and parameter updates and visibility changes are passed
 * on to both children. As a time-change listener, it asks readerListener to refresh when the time
 * changes.
 */
package com.norveza.reader.extensions.view.headtail;

import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.bravadex.android.readsdk.view.status.TimeView2;
import com.norveza.reader.extensions.ReaderExtension;

/**
 * 电量和时间的组合展示
 *
 */

public class HeadTailContainer extends StatusItem implements TimeView2.TimeChangeListener{

    private HeadTailBatteryItem batteryItem;
    private HeadTailTimeItem timeItem;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed) {
            return;
        }
        // A top of (height − 9dp) / 2 centres the battery: with a height of 30px and 9dp = 18px,
        // the top is 6.
        batteryItem.setBounds(0, (getHeight() - dp2px(9f)) / 2, dp2px(21.5f), dp2px(9f));

        int timeLeft = batteryItem.getLeft() + batteryItem.getWidth();
        timeItem.setBounds(timeLeft, (getHeight() - dp2px(12f)) / 2,
                timeItem.getMeasuredWidth(),
                dp2px(12f));
    }

    @Override
    public int getMeasuredWidth() {
        return dp2px(21.5f) + timeItem.getMeasuredWidth();
    }

    private int dp2px(float dpVal) {
        return DeviceUtils.dip2px(getContext(), dpVal);
    }

    public void updateParams(ReaderParams readerParams) {
        batteryItem.updateParams(readerParams);
        timeItem.updateParams(readerParams);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        batteryItem.setVisible(visible);
        timeItem.setVisible(visible);
    }

    @Override
    public void onTimeChanged() {
        if (readerListener != null) {
            readerListener.onRefresh();
        }
    }

    private ReaderExtension readerListener;

    protected HeadTailContainer() {
        super(null);
    }
}

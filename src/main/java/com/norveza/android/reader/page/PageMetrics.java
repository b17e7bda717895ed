/*
 * Derives the title text size and line count for special pages from the reader's full-screen
 * setting and the device screen type. updateTitleMetrics fills all three values.
 * getTitleTextSizePx recomputes on demand while the pixel size is zero or negative, but the
 * dp-size and line-count getters never trigger a recompute.
 */
package com.norveza.android.reader.page;

import android.content.Context;

import com.norveza.android.reader.R;
import com.norveza.android.reader.ReaderPresenter;
import com.norveza.android.reader.settings.ReadSettingsPresenter;

public class PageMetrics{

    private Context context;
    private int titleTextSizePx;
    private float titleTextSizeDp;
    private int titleLineCount;
    private final ReaderPresenter readerPresenter;

    public PageMetrics(Context context, ReaderPresenter readerPresenter) {
        this.context = context;
        this.readerPresenter = readerPresenter;
    }

    public void updateTitleMetrics() {
        ReadSettingsPresenter settingsManager = readerPresenter.getSettingsManager();
        // With no settings manager the cached values stay untouched, so a size still at 0 makes
        // the next getTitleTextSizePx call try again.
        if (settingsManager == null) {
            return;
        }

        final boolean isVertical = settingsManager.getSettings().isFullScreenSetting();
        final int screenType = com.norveza.android.reader.display.DisplayUtils.getScreenType(context);
        // The increment scales with screen type: a screen type of 2 with a 3px step adds 6px to
        // the base size.
        int titleTextSizeChange = screenType * context.getResources()
                .getDimensionPixelSize(R.dimen.title_text_size_change);

        if (isVertical) {
            titleTextSizePx = context.getResources()
                    .getDimensionPixelSize(R.dimen.specialpage_title_text_size_min_ver)
                    + titleTextSizeChange;
        } else {
            titleTextSizePx = context.getResources()
                    .getDimensionPixelSize(R.dimen.specialpage_title_text_size_min_hori)
                    + titleTextSizeChange;
        }

        // Converts pixels to dp by dividing by density, so 48px at density 3.0 gives 16dp.
        titleTextSizeDp = titleTextSizePx
                / com.bravadex.android.utils.DisplayUtils.getDensity(context.getApplicationContext());

        titleLineCount = isVertical ? 5 : 2;
    }

    public int getTitleTextSizePx() {
        if (titleTextSizePx <= 0) {
            updateTitleMetrics();
        }
        return this.titleTextSizePx;
    }

    public int getTitleLineCount() {
        return titleLineCount;
    }

    public float getTitleTextSizeDp() {
        return titleTextSizeDp;
    }
}

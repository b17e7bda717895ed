/*
 * A translucent prompt strip with an icon and text that guides the reader toward the title page.
 * refreshGuide picks the scroll or non-scroll wording and icon from the page-turn mode. It shows
 * the strip only once a presenter is set and its chapter is downloaded; otherwise visibility is
 * left as it was. Colors and background follow the day or night skin through the skin observer.
 */
package com.norveza.reader.extensions.titlepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.controller.main.R;
import com.norveza.y4.reader.ReaderPageController;

public class TitleHeadGuideView extends LinearLayout implements ISkinView {
    private ReaderPageController readerPresenter;
    TextView promptView;

    public TitleHeadGuideView(Context context) {
        this(context, null);
        // The one-argument constructor also attaches the view as a skin observer, on top of the
        // registration in onAttachedToWindow.
        SkinThemeManager.getInstance().attachObserver(this);
    }

    public TitleHeadGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.view_title_head_guide, this, true);
        promptView = findViewById(R.id.reader_title_head_prompt);
        // The 0.6 alpha applies to the whole strip, background, icon and text alike.
        setAlpha(0.6f);
        onThemeUpdate();
    }

    private void showPrompt(String strPrompt, int drawableIcon) {
        promptView.setText(strPrompt);
        ImageView img = (ImageView) findViewById(R.id.icon_title_head_guide_left);
        img.setImageResource(drawableIcon);
    }

    @Override
    public void onThemeUpdate() {
        // Text uses color read_c5, and the background drawable switches on the night-mode setting.
        promptView.setTextColor(SkinResourceUtils.getColor(R.color.read_c5));

        SkinSettingManager mgr = SkinSettingManager.getInstance();
        if (mgr.isNightMode()) {
            setBackgroundDrawable(SkinResourceUtils.getDrawable(R.drawable.read_monthly_night_notify_bg));
        } else {
            setBackgroundDrawable(SkinResourceUtils.getDrawable(R.drawable.read_monthly_notify_bg));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        SkinThemeManager.getInstance().unregisterObserver(this);
    }

    public void setReaderPresenter(ReaderPageController presenter) {
        readerPresenter = presenter;
    }

    public void refreshGuide() {
        if (readerPresenter != null &&
                readerPresenter.isChapterDownloaded()) {
            ReadSettings readSettings = readerPresenter.getPageFactory();
            // Without a page factory the guide is neither updated nor shown.
            if (readSettings == null) {
                return;
            }
            // Only MODE_SCROLL, compared by ordinal, gets the scroll prompt; every other mode gets
            // the non-scroll one.
            boolean isScroll = (readSettings.getPageTurnMode() == PageTurningMode.MODE_SCROLL.ordinal());
            String strPrompt = getContext().getResources()
                    .getString(isScroll ? R.string.reader_title_head_prompt_scroll : R.string.reader_title_head_prompt_noscroll);
            int drawableIcon = isScroll ? R.drawable.img_read_title_page_guide_scroll
                    : R.drawable.img_read_title_page_guide_noscroll;

            showPrompt(strPrompt, drawableIcon);

            // This method only ever sets VISIBLE; hiding is left to callers.
            setVisibility(VISIBLE);
        }
    }
}

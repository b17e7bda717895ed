/*
 * Row of reader themes in a horizontal list. A tap switches the skin through SkinChangeUtil: an
 * ordinary item applies its own skin unit, and the night item switches to the saved skin. When the
 * page-turn mode is not scroll, the presenter first captures the window and the capture goes to a
 * snapshot callback. After the switch, the callbacks store the active skin id, redraw the list,
 * reload the presenter's render parameters and let BrightnessSetView decide whether to show its
 * guide. setReaderPresenter must run before taps take effect.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bravadex.android.skin.observer.SkinLoadListener;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.controller.main.R;
import com.norveza.personal.BrightnessSetView;
import com.norveza.reader.operate.ReaderSkinStore;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.skin.intent.SkinIntentFactory;
import com.norveza.y4.reader.ReaderPageController;

public class NorvezaSettingThemeView extends LinearLayout implements AdapterView.OnItemClickListener {

    private HorizontialListView themeList;

    private ThemeAdapter themeAdapter;

    /**
     * Null until setReaderPresenter runs; setTheme returns early without it.
     */
    private ReaderPageController readerPresenter;

    public NorvezaSettingThemeView(Context context) {
        super(context);
        init();
    }

    public NorvezaSettingThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorvezaSettingThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setReaderPresenter(ReaderPageController readerPresenter) {
        this.readerPresenter = readerPresenter;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.y4_view_reader_menu_theme, this, true);
        themeList = findViewById(R.id.y4_view_menu_setting_theme_list);
        themeAdapter = new ThemeAdapter(getContext());
        themeList.setAdapter(themeAdapter);
        themeList.setOnItemClickListener(this);
    }

    /**
     * Builds a callback first, then looks up the tapped item. The night item goes through
     * applyNightTheme, which builds its own callback, and any other item changes to its own skin
     * unit. A theme event is tracked for every tap that finds an item.
     */
    private void setTheme(int position) {
        ReaderPageController presenter = readerPresenter;
        if (presenter == null) {
            return;
        }
        Window window = ((Activity) getContext()).getWindow();

        boolean shouldShowSnapshot = false;
        ReadSettings pageFactory = presenter.getPageFactory();
        // getPageTurnMode is an int compared with the scroll constant's ordinal, so only
        // non-scroll modes take the snapshot path.
        if (pageFactory != null && PageTurningMode.MODE_SCROLL.ordinal() != pageFactory.getPageTurnMode()) {
            shouldShowSnapshot = true;
        }

        SkinLoadListener callback;
        if (!shouldShowSnapshot) {
            callback = new SkinChangeUtil.EmptySkinCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    ReaderSkinStore.setSkinType(SkinConfigUtil.getReadSkinUnit().getSkinId());
                    onThemeChanged();
                }
            };
        } else {
            callback = new SkinChangeUtil.SnapshotSkinCallback(window, readerPresenter.captureScreen(window)) {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    ReaderSkinStore.setSkinType(SkinConfigUtil.getReadSkinUnit().getSkinId());
                    onThemeChanged();
                }
            };
        }

        ThemeAdapter.ThemeItem item = themeAdapter.getThemeAt(position);
        if (item != null) {
            // The night entry is recognised by comparing the item name with a fixed literal.
            boolean isNightTheme = TextUtils.equals(item.name, "夜间");
            if (isNightTheme) {
                applyNightTheme();
            } else {
                SkinChangeUtil.changeSkin(SkinIntentFactory.buildIntent(item.skinUnit), callback);
            }
            TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
            event.setPageId("page_read").setActionId("set_cl_theme");
            TrackerManager.getInstance().track(event);
        }
    }

    /**
     * 应用夜间模式。
     *
     */
    private void applyNightTheme() {
        // 是否显示页面截图
        boolean shouldShowSnapshot = false;
        // Reached only from setTheme after its presenter check, so readerPresenter is set here.
        // Unlike setTheme, this path also requires an Activity context before it captures a
        // snapshot.
        ReadSettings pageFactory = readerPresenter.getPageFactory();
        if (pageFactory != null
                && PageTurningMode.MODE_SCROLL.ordinal() != pageFactory.getPageTurnMode()
                && getContext() instanceof Activity) {
            shouldShowSnapshot = true;
        }
        SkinLoadListener callback;
        if (!shouldShowSnapshot) {
            // 滚动模式或非Activity时不生成截图
            callback = new SkinChangeUtil.EmptySkinCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    ReaderSkinStore.setSkinType(SkinConfigUtil.getReadSkinUnit().getSkinId());
                    onThemeChanged();
                }

                @Override
                public void onError() {
                    // The error path also stores the skin id and refreshes, so the list and the
                    // renderer follow the active skin even when loading fails.
                    super.onError();
                    ReaderSkinStore.setSkinType(SkinConfigUtil.getReadSkinUnit().getSkinId());
                    onThemeChanged();
                }
            };
        } else {
            // 非滚动模式在切换皮肤时生成当前页面的截图
            final Window window = ((Activity) getContext()).getWindow();
            callback = new SkinChangeUtil.SnapshotSkinCallback(window, readerPresenter.captureScreen(window)) {

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    ReaderSkinStore.setSkinType(SkinConfigUtil.getReadSkinUnit().getSkinId());
                    onThemeChanged();
                }

                @Override
                public void onError() {
                    super.onError();
                    ReaderSkinStore.setSkinType(SkinConfigUtil.getReadSkinUnit().getSkinId());
                    onThemeChanged();
                }
            };
        }
        // Switches to the saved skin, not to a skin unit from the list.
        SkinChangeUtil.changeToSavedSkin(callback);
    }

    /**
     * Shared finishing step for every successful switch, and for failed night switches.
     */
    private void onThemeChanged() {
        themeAdapter.notifyDataSetChanged();
        readerPresenter.reloadRenderParams();
        BrightnessSetView.showBrightnessGuideIfNeeded(getContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setTheme(position);
    }

    public void refreshThemeList() {
        if (themeAdapter == null) {
            return;
        }
        themeAdapter.notifyDataSetChanged();
    }
}

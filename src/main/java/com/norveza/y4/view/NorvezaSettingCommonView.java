/*
 * Reader settings panel: a ScrollView that inflates a menu of text-size, typeface, theme,
 * page-turn-mode, more, auto-turn and eye-protect controls and routes all their taps through one
 * onClick. bindPresenter must run first, because the click branches and updateStatus read the
 * ReaderPageController and FontManager it stores. Size and mode taps act through the presenter,
 * typeface, more and auto-turn taps go to a MoreThemeListener, and every handled action except
 * typeface selection is reported as a tracking event. updateStatus pulls state back from the
 * presenter's ReadSettings into the controls, and updateItemHeights resizes the rows from the
 * cached layout flag.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravadex.android.pm.ProtectModeCallback;
import com.bravadex.android.pm.ProtectModeUtils;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.settings.SettingsViewStatus;
import com.norveza.base.toast.ToastHelper;
import com.norveza.common.SplashNotifier;
import com.norveza.controller.main.R;
import com.norveza.reader.speech.VoiceStateManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.font.FontInfo2;
import com.norveza.y4.reader.ReaderPageController;

import java.util.HashMap;
import java.util.Map;

public class NorvezaSettingCommonView extends ScrollView implements View.OnClickListener {

    private static final String TAG = CommonUtils.addSqPrefix("NorvezaSettingCommonView");

    private Context mContext;

    private LinearLayout textLayout;

    private RelativeLayout themeLayout;

    private LinearLayout pageTurnLayout;

    private ImageView textSizeAddView;

    private ImageView textSizeReduceView;

    private TextView textSizeShowView;

    private TextView selectTypefaceView;

    private NorvezaSettingThemeView themeView;

    private TextView modeSmoothView;

    private TextView modeSimulationView;

    private TextView modeScrollView;

    private TextView modeNoEffectView;

    private TextView moreView;

    private TextView autoTurnView;

    private TextView eyeProtectView;

    private FontManager typefaceProvider;

    private ReaderPageController readerPresenter;

    /**
     * Cached copy of ReadSettings.isFullScreenSetting(), taken in bindPresenter and refreshed in
     * updateStatus; updateItemHeights picks the row height from it.
     */
    private boolean isVerticalLayout;

    /**
     * Host callback for taps this panel passes on; while it is null those taps do nothing, though
     * more and auto-turn are still tracked.
     */
    private MoreThemeListener moreThemeListener;

    public NorvezaSettingCommonView(Context context) {
        super(context);
        init(context);
    }

    public NorvezaSettingCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NorvezaSettingCommonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflates with attach set to true, so the findViewById calls below search the inflated
        // menu inside this ScrollView.
        LayoutInflater.from(context).inflate(R.layout.y4_view_stub_menu_setting, this, true);
        textLayout = findViewById(R.id.y4_view_menu_setting_text_layout);
        themeLayout = findViewById(R.id.y4_view_menu_setting_theme_layout);
        pageTurnLayout = findViewById(R.id.y4_view_menu_setting_page_turn_layout);
        textSizeAddView = findViewById(R.id.y4_view_menu_setting_textsize_add);
        textSizeReduceView = findViewById(R.id.y4_view_menu_setting_textsize_reduce);
        textSizeShowView = findViewById(R.id.y4_view_menu_setting_textsize_show);
        selectTypefaceView = findViewById(R.id.y4_view_menu_setting_select_typeface);
        themeView = findViewById(R.id.y4_view_menu_setting_theme_view);
        modeSmoothView = findViewById(R.id.y4_view_menu_setting_mode_over);
        modeSimulationView = findViewById(R.id.y4_view_menu_setting_mode_book);
        modeScrollView = findViewById(R.id.y4_view_menu_setting_mode_scroll);
        modeNoEffectView = findViewById(R.id.y4_view_menu_setting_mode_no);
        moreView = findViewById(R.id.y4_view_menu_set_more_tv);
        autoTurnView = findViewById(R.id.y4_view_menu_set_auto_tv);
        eyeProtectView = findViewById(R.id.y4_view_menu_set_protect_tv);
        // The eye-protect button always starts unselected, whatever the stored protect-mode flag
        // holds; only a permission grant in toggleEyeProtect selects it.
        eyeProtectView.setSelected(false);
        setClickListeners();
    }

    /**
     * Stores the presenter and font provider, seeds isVerticalLayout from the presenter's
     * ReadSettings when it has one, and passes the presenter on to the theme row.
     */
    public void bindPresenter(ReaderPageController presenter, FontManager provider) {
        readerPresenter = presenter;
        typefaceProvider = provider;
        ReadSettings factory = presenter.getPageFactory();
        if (factory != null) {
            isVerticalLayout = factory.isFullScreenSetting();
        }
        themeView.setReaderPresenter(presenter);
    }

    public void setOnClickMoreThemeListener(MoreThemeListener listener) {
        this.moreThemeListener = listener;
    }

    /**
     * Also called from init, where typefaceProvider is still null, so updateTypefaceLabel returns
     * without touching the label until a later call made after bindPresenter.
     */
    public void setClickListeners() {
        textSizeAddView.setOnClickListener(this);
        textSizeReduceView.setOnClickListener(this);
        selectTypefaceView.setOnClickListener(this);
        updateTypefaceLabel();

        modeSmoothView.setOnClickListener(this);
        modeSimulationView.setOnClickListener(this);
        modeScrollView.setOnClickListener(this);
        modeNoEffectView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        autoTurnView.setOnClickListener(this);
        eyeProtectView.setOnClickListener(this);
    }

    /**
     * Dispatches on the view id. A branch that should be tracked sets action; when action stays
     * empty, as for the typeface picker or an unknown id, no event is sent. Mode branches return
     * before tracking when the mode is already active, when ClickUtils.isFastClick() is false, or
     * while speech is playing.
     */
    @Override
    public void onClick(View v) {
        String action = "";
        Map<String, String> args = new HashMap<>(16);

        if (v.getId() == R.id.y4_view_menu_setting_textsize_add) {
            // The button is disabled at once and re-enabled only when updateStatus applies a
            // SettingsViewStatus, so repeated taps cannot stack size steps before the reader
            // reports back.
            textSizeAddView.setEnabled(false);
            ReadSettings pageFactory = readerPresenter.getPageFactory();
            if (pageFactory != null) {
                // The same ReadSettings is read on both sides of raiseFontSize, so the event
                // carries the pixel size before and after, for instance 48 and 50 if one step adds
                // two pixels.
                args.put("beforetextsizedp", String.valueOf(pageFactory.getBookTextSizeInPx()));
            }
            readerPresenter.raiseFontSize();
            if (pageFactory != null) {
                args.put("aftertextsizedp", String.valueOf(pageFactory.getBookTextSizeInPx()));
            }
            action = "set_cl_word_size";
        } else if (v.getId() == R.id.y4_view_menu_setting_textsize_reduce) {
            // As with the add button, it stays disabled until updateStatus re-enables it from the
            // status.
            textSizeReduceView.setEnabled(false);
            ReadSettings pageFactory = readerPresenter.getPageFactory();
            if (pageFactory != null) {
                args.put("beforetextsizedp", String.valueOf(pageFactory.getBookTextSizeInPx()));
            }
            readerPresenter.reduceFontSize();
            if (pageFactory != null) {
                args.put("aftertextsizedp", String.valueOf(pageFactory.getBookTextSizeInPx()));
            }
            action = "set_cl_word_size";
        } else if (v.getId() == R.id.y4_view_menu_setting_select_typeface) {
            if (moreThemeListener != null) {
                moreThemeListener.onTypefaceSelected();
            }
        } else if (v.getId() == R.id.y4_view_menu_set_more_tv) {
            // The panel hides itself before telling the listener, so it is already gone when the
            // listener opens the next screen.
            setVisibility(View.GONE);
            if (moreThemeListener != null) {
                moreThemeListener.onMoreClick();
            }
            action = "set_cl_more";
        } else if (v.getId() == R.id.y4_view_menu_set_auto_tv) {
            if (moreThemeListener != null) {
                moreThemeListener.onAutoTurnClick();
            }
            action = "set_cl_automatic_page_turning";
        } else if (v.getId() == R.id.y4_view_menu_set_protect_tv) {
            toggleEyeProtect();
            action = "set_cl_eye_protect";
        } else if (v.getId() == R.id.y4_view_menu_setting_mode_over) {
            // The stored mode is an int mapped back to the enum; tapping the mode already in use
            // returns with no change and no event.
            PageTurningMode current = PageTurningMode.getPageTurningMode(readerPresenter.getPageFactory().getPageTurnMode());
            if (PageTurningMode.MODE_SMOOTH == current) {
                return;
            }
            // The change goes ahead only when ClickUtils.isFastClick() returns true; otherwise the
            // tap is dropped before the speech check.
            if (!ClickUtils.isFastClick()) {
                return;
            }
            // While VoiceStateManager reports playback, isTtsActiveBlocking shows a toast and
            // returns true, and the tap is dropped.
            if (isTtsActiveBlocking()) {
                return;
            }
            updateModeSelection(PageTurningMode.MODE_SMOOTH);
            applyPageTurnMode(PageTurningMode.MODE_SMOOTH);
            action = "set_cl_page_turning_mode";
        } else if (v.getId() == R.id.y4_view_menu_setting_mode_book) {
            PageTurningMode current = PageTurningMode.getPageTurningMode(readerPresenter.getPageFactory().getPageTurnMode());
            if (PageTurningMode.MODE_SIMULATION == current) {
                return;
            }
            if (!ClickUtils.isFastClick()) {
                return;
            }
            if (isTtsActiveBlocking()) {
                return;
            }
            updateModeSelection(PageTurningMode.MODE_SIMULATION);
            applyPageTurnMode(PageTurningMode.MODE_SIMULATION);
            action = "set_cl_page_turning_mode";
        } else if (v.getId() == R.id.y4_view_menu_setting_mode_scroll) {
            PageTurningMode current = PageTurningMode.getPageTurningMode(readerPresenter.getPageFactory().getPageTurnMode());
            if (PageTurningMode.MODE_SCROLL == current) {
                return;
            }
            if (!ClickUtils.isFastClick()) {
                return;
            }
            if (isTtsActiveBlocking()) {
                return;
            }
            ReadSettings pageFactory = readerPresenter.getPageFactory();
            updateModeSelection(PageTurningMode.MODE_SCROLL);
            applyPageTurnMode(PageTurningMode.MODE_SCROLL);
            action = "set_cl_page_turning_mode";
        } else if (v.getId() == R.id.y4_view_menu_setting_mode_no) {
            PageTurningMode current = PageTurningMode.getPageTurningMode(readerPresenter.getPageFactory().getPageTurnMode());
            if (PageTurningMode.MODE_NO_EFFECT == current) {
                return;
            }
            if (!ClickUtils.isFastClick()) {
                return;
            }
            if (isTtsActiveBlocking()) {
                return;
            }
            updateModeSelection(PageTurningMode.MODE_NO_EFFECT);
            applyPageTurnMode(PageTurningMode.MODE_NO_EFFECT);
            action = "set_cl_page_turning_mode";
        }

        // Parameters are attached only when the text-size branches filled the map.
        if (!TextUtils.isEmpty(action)) {
            TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
            event.setPageId("page_read").setActionId(action);
            if (!args.isEmpty()) {
                event.putAll(args);
            }
            TrackerManager.getInstance().track(event);
        }
    }

    private boolean isTtsActiveBlocking() {
        if (VoiceStateManager.getInstance().isPlaying()) {
            ToastHelper.showShortToast(AppContextHolder.getApplication().getResources().getString(R.string.reader_tts_not_support_change_page_turn_mode));
            return true;
        }
        return false;
    }

    /**
     * Chooses the direction from the stored flag. Turning on waits for the permission callback: a
     * grant opens the mode with the application context, stores the flag and selects the button,
     * while a refusal only notifies SplashNotifier and leaves the flag off. Turning off closes the
     * mode, clears the flag and deselects the button at once.
     */
    private void toggleEyeProtect() {
        if (!ProtectModeUtils.isProtectModeEnabled()) {
            AppLog.d(TAG, "点击护眼模式按钮");
            ProtectModeUtils.requestProtectModePermission(mContext, new ProtectModeCallback() {
                @Override
                public void onPermissionGranted() {
                    ProtectModeUtils.openProtectMode(AppContextHolder.getApplication());
                    ProtectModeUtils.setProtectModeEnabled(true);
                    eyeProtectView.setSelected(true);
                }

                @Override
                public void onNoPermission() {
                    SplashNotifier.notifySplash(4, "2");
                }
            }, 0);
        } else {
            ProtectModeUtils.closeProtectMode(AppContextHolder.getApplication());
            ProtectModeUtils.setProtectModeEnabled(false);
            eyeProtectView.setSelected(false);
        }
    }

    /**
     * Enables the size buttons from the status, shows the pixel size from ReadSettings, then
     * refreshes the typeface label, the layout flag and the mode highlight. It returns silently
     * when no presenter is bound or the presenter has no ReadSettings.
     */
    public void updateStatus(SettingsViewStatus status) {
        ReaderPageController presenter = readerPresenter;
        if (presenter == null) {
            return;
        }
        ReadSettings pageFactory = presenter.getPageFactory();
        if (pageFactory == null) {
            return;
        }
        textSizeAddView.setEnabled(status.isIncreaseTextSizeEnable());
        textSizeReduceView.setEnabled(status.isReduceTextSizeEnable());
        textSizeShowView.setText(String.valueOf(pageFactory.getBookTextSizeInPx()));

        updateTypefaceLabel();

        // Keeps isVerticalLayout in step so a later updateItemHeights uses the current layout;
        // this method does not resize the rows itself.
        if (pageFactory.isFullScreenSetting() != isVerticalLayout) {
            isVerticalLayout = pageFactory.isFullScreenSetting();
        }
        updateModeSelection(PageTurningMode.getPageTurningMode(pageFactory.getPageTurnMode()));
    }

    /**
     * Scans the whole font list and writes the label for each selected entry, so if more than one
     * is selected the last wins. A selected font with name codes and a loaded custom typeface
     * shows the codes in that typeface; otherwise it shows the plain name in Typeface.DEFAULT.
     * With no provider bound it does nothing.
     */
    public void updateTypefaceLabel() {
        if (typefaceProvider == null) {
            return;
        }
        for (FontInfo2 font : typefaceProvider.getFontList()) {
            if (font.isSelect()) {
                if (!TextUtils.isEmpty(font.getNameCodes())
                        && typefaceProvider.getTypeface2() != null) {
                    selectTypefaceView.setText(font.getNameCodes());
                    selectTypefaceView.setTypeface(typefaceProvider.getTypeface2());
                } else {
                    selectTypefaceView.setText(font.getFontName());
                    selectTypefaceView.setTypeface(Typeface.DEFAULT);
                }
            }
        }
    }

    /**
     * For any of the four known modes exactly one button ends up selected; any other mode clears
     * all four.
     */
    private void updateModeSelection(PageTurningMode current) {
        modeSmoothView.setSelected(current == PageTurningMode.MODE_SMOOTH);
        modeSimulationView.setSelected(current == PageTurningMode.MODE_SIMULATION);
        modeScrollView.setSelected(current == PageTurningMode.MODE_SCROLL);
        modeNoEffectView.setSelected(current == PageTurningMode.MODE_NO_EFFECT);
    }

    private void applyPageTurnMode(PageTurningMode mode) {
        if (readerPresenter != null) {
            readerPresenter.setPageTurningMode(mode);
        }
    }

    /**
     * Gives the text, theme and page-turn rows one height, chosen from isVerticalLayout. The casts
     * require each row's parent to be a LinearLayout.
     */
    public void updateItemHeights() {
        int itemHeight = mContext.getResources().getDimensionPixelSize(isVerticalLayout
                ? R.dimen.read_setting_view_item_vertical_height
                : R.dimen.read_setting_view_item_horizontal_height);
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textLayout.getLayoutParams();
        textParams.height = itemHeight;
        textLayout.setLayoutParams(textParams);

        LinearLayout.LayoutParams themeParams = (LinearLayout.LayoutParams) themeLayout.getLayoutParams();
        themeParams.height = itemHeight;
        themeLayout.setLayoutParams(themeParams);

        LinearLayout.LayoutParams pageParams = (LinearLayout.LayoutParams) pageTurnLayout.getLayoutParams();
        pageParams.height = itemHeight;
        pageTurnLayout.setLayoutParams(pageParams);
    }

    public void refreshThemeView() {
        if (themeView != null) {
            themeView.refreshThemeList();
        }
    }

    /**
     * Callbacks the host implements for the typeface, more and auto-turn taps.
     */
    interface MoreThemeListener {
        void onMoreClick();

        void onTypefaceSelected();

        void onAutoTurnClick();
    }
}

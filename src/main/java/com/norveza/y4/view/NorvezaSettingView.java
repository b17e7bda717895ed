/*
 * Drives the reader's overlay menu, which has a top bar, a bottom bar with a chapter seek bar and
 * buttons, a listening float, a bookmark button and three setting sublayers inflated on demand
 * (common settings, typeface and auto-scroll). show() reads the current status and settings from
 * the bound ReaderPageController, applies them and then lets showLayerInternal pick which layer is
 * visible. hide() starts the exit animations and queues MSG_SHOW_MENU; handling that message posts
 * hideMenuRunnable, which finally sets the view GONE. The chapter buttons and the seek bar share
 * the saved and target index fields that drive the jump-back (undo) button. Audio state reaches
 * the float through a broadcast receiver and a voice-service listener, both registered only while
 * the view is attached. Most paths dereference readerPresenter, so setReaderPresenter must be
 * called before the menu is shown or touched.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.audio.VoiceServiceManager;
import com.bravadex.android.audio.aidl.EmptyVoicePlaybackListener;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.skin.observer.SkinLoadListener;
import com.bravadex.android.talent.baseact.systembar.CutoutScreenManager;
import com.bravadex.android.talent.baseact.widget.FitWindowsRelativeLayout;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.reader.bean.BookProgressData;
import com.norveza.android.reader.bean.MoreReadSettingData;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.BookInfoAdapter;
import com.norveza.android.reader.book.CatalogBottomBarStatus;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.android.reader.contants.NumberFormats;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.settings.SettingsViewStatus;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.ui.menu.PopupMenu;
import com.norveza.android.ui.seekbar.IndicatorSeekBar;
import com.norveza.android.ui.seekbar.IndicatorSeekBarListener;
import com.norveza.android.ui.seekbar.SeekBarEvent;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.toast.ToastHelper;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bookcoverweb.ReadFromCoverLauncher;
import com.norveza.controller.api.listen.ListenBookController;
import com.norveza.controller.main.R;
import com.norveza.download.batch.DownloadBatchUtils;
import com.norveza.home.MainActivity;
import com.norveza.personal.BrightnessSetView;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.reader.extensions.titlepage.TitleHeadGuideView;
import com.norveza.reader.operate.ReaderSkinStore;
import com.norveza.reader.speech.TtsReaderDataProvider;
import com.norveza.reader.speech.VoiceStateManager;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.skin.intent.SkinConfigUtil;

import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.SafeHandler;
import com.norveza.view.ListenBookFloatManager;
import com.norveza.y4.BookOpener;
import com.norveza.y4.MoreReadSettingActivity;

import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.font2.FlagUtils;
import com.norveza.y4.reader.ReaderPageController;

import java.util.List;
import java.util.Map;

/**
 * The one instance is at once the click listener, the seek bar listener, the SafeHandler message
 * target, the skin observer and the FontManager callback, so all of these callbacks share the
 * fields below.
 */
public class NorvezaSettingView extends FitWindowsRelativeLayout implements View.OnClickListener, ISkinView, IndicatorSeekBarListener, SafeHandler.MessageListener, SettingView, ReadingStateListener, FontSettingsCallback {

    private final String TAG = "SettingView";
    /**
     * 全屏模式
     */
    private boolean fullScreenFlag = true;
    /**
     * Handling this message calls dismissMenu. While it is queued, hide() and the day/night click
     * return early, so its presence in the queue also marks a hide that is already under way.
     */
    private final int MSG_SHOW_MENU = 0x10001;
    private final int MSG_HIDE_TIPS = 0x10002;
    private final int MSG_REFRESH_STATUS = 0x10003;
    private final int MSG_REFRESH_TYPEFACE = 0x10004;
    /**
     * 快速滑动时，保存、还原页数
     */
    private int savedPageIndex = -1;
    /**
     * 快速滑动时，保存、还原页数
     */
    private int targetPageIndex = -1;
    //保存章节
    private int savedChapterIndex = -1;
    /**
     * In chapter seek mode this holds the in-chapter page index seen when a drag starts, and then
     * the page jumped to; -1 means unset.
     */
    private int targetChapterIndex = -1;
    /**
     * View显示与否的接口
     */
    private SettingView.CloseListener closeListener;
    private SettingView.ShowListener showListener;
    /**
     * Notified from dispatchTouchEvent on every touch that reaches this view while it is handled
     * or shown.
     */
    private SettingView.ChangeListener touchListener;
    private CatalogBottomBarStatus downloadStatus;

    /**
     * 保存当前显示的界面
     */
    private SettingView.Layer currentLayer;

    /**
     * 顶部来源地址
     */
    private String sourceUrl;

    /**
     * 元素的定义
     */
    private View progressLayout;//进度条提示view
    private IndicatorSeekBar jumpSeekBar;//跳转view
    private TextView progressHint1;//进度hint文案左边
    private TextView progressHint2;//进度hint文案的右边
    private TextView nextChapterText;//下一章文案
    private ImageView voiceGuideView;//语音引导
    private ImageView nextChapterImage;//下一章图片
    private TextView preChapterText;//上一章文案
    private ImageView preChapterImage;//上一章图片
    private ImageView progressJumpBack;//撤销图片
    private View bottomView;//底部整个view
    private LinearLayout catalogLayout;//目录
    private LinearLayout settingLayout;//设置
    private LinearLayout dayNightLayout;//切换日夜间
    private ImageView listenBookView;//听书
    private ImageView dayImage;//日间图片
    private ImageView nightImage;//夜间图片
    private TextView dayNightText;//文案
    private ImageView audioFloatIcon;//听书浮标图标
    private ImageView audioFloatPause;//暂停播放
    private ImageView audioFloatClose;//播放关闭
    private View audioFloatLayout;//听书浮标
    private TextView addBookmarkView;//添加书签
    private View nightBgMask;//夜间模式的遮罩
    //动画的定义
    private Animation listenIconRotateAnim;//语音动画
    private Animation topInAnim, topOutAnim, topOutAnim2;
    private Animation bottomInAnim, bottomOutAnim, bottomOutAnim2;
    private Animation rightInAnim, rightOutAnim;
    private Animation darkInAnim, darkOutAnim;

    /**
     * 其他参数信息
     */
    private boolean listenBookVisible;
    private boolean bookmarkVisible;


    /**
     * 基础元素
     */
    private Context mContext;
    private android.view.GestureDetector gestureDetector;
    private final GestureDetector.OnGestureListener gestureListener = new MenuGestureListener();
    /**
     * SafeHandler routes the messages to handleMessage through this view, and the same handler
     * also carries hideMenuRunnable, so cancelPendingHide must clear both.
     */
    private Handler mHandler = new SafeHandler(this);

    /**
     * 相关层
     * 设置相关
     * 样式相关
     */
    private NorvezaSettingCommonView commonSettingView;//菜单设置层
    /**
     * Not inflated here: it is looked up inside commonSettingView, so it stays null until the
     * settings layer has been opened once, and applyStatus checks for that.
     */
    private NorvezaSettingBrightnessView brightnessView;//亮度设置
    private NorvezaSettingTypefaceView typefaceView;//字体切换层
    private NorvezaSettingAutoScrollView autoScrollView;//自动阅读层


    //引入FontManager类
    private FontManager menuPresenter;
    //引入ReaderPresenter
    private ReaderPageController readerPresenter;
    private boolean voiceMenuShown;
    //顶部view
    private SettingTopView topView;

    /**
     * 构造器
     */
    public NorvezaSettingView(Context context) {
        this(context, null);
    }

    /**
     * FontManager is created before inflation, and init() runs after the layout is inflated
     * because bindViews looks up its children. readerPresenter is still null at this point, so the
     * GONE set in bindViews does not sync any reader state.
     */
    public NorvezaSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        menuPresenter = new FontManager(context, this);
        LayoutInflater.from(mContext).inflate(R.layout.y4_view_reader_menu, this);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        // The three audio actions, the voice listener and the skin observer registered here are
        // all removed again in onDetachedFromWindow, so attach and detach must stay paired.
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norveza.controller.audio.action.PLAY");
        filter.addAction("com.norveza.controller.audio.action.PAUSE");
        filter.addAction("com.norveza.controller.audio.action.CLOSE");
        mContext.registerReceiver(audioReceiver, filter);

        VoiceServiceManager.getInstance().addListener(mVoiceCallback, "bookAll");

        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is swallowed here and printed only in debug builds.
        try {
            mContext.unregisterReceiver(audioReceiver);
        } catch (IllegalArgumentException e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        VoiceServiceManager.getInstance().removeListener(mVoiceCallback, "bookAll");

        SkinThemeManager.getInstance().unregisterObserver(this);
    }

    private void initData() {
    }

    /***
     * 接受播放器传回的消息
     */
    private AudioActionReceiver audioReceiver = new AudioActionReceiver();
    /**
     * Voice-service callbacks: start and resume show the rotating icon with the pause image, pause
     * stops the rotation and shows the play image, and close animates the float away.
     */
    private final EmptyVoicePlaybackListener mVoiceCallback = new EmptyVoicePlaybackListener() {
        @Override
        public void onVoicePlayStart(String key) throws RemoteException {
            showAudioPlaying();
        }

        @Override
        public void onVoicePlayPause() throws RemoteException {
            showAudioPaused();
        }

        @Override
        public void onVoicePlayResume() throws RemoteException {
            showAudioPlaying();
        }

        @Override
        public void onVoicePlayClose(String key) throws RemoteException {
            hideAudioFloat();
        }
    };

    /**
     * Stops the rotation and animates the in-menu float out, then asks ListenBookFloatManager to
     * show its own float on the current top activity, if there is one.
     */
    private void hideAudioFloat() {
        audioFloatIcon.clearAnimation();
        hideAudioFloatAnimated();

        Activity topActivity = ActivityStack.getTopActivity();
        if (topActivity != null) {
            ListenBookFloatManager.getInstance().showFloatView(topActivity);
        }
    }

    private void showAudioPlaying() {
        audioFloatIcon.startAnimation(listenIconRotateAnim);
        audioFloatPause.setImageResource(R.drawable.audio_float_pause);
        // The tag mirrors the drawable resource now shown on the play/pause button, and every
        // place that swaps the image sets both together.
        audioFloatPause.setTag(R.drawable.audio_float_pause);
    }

    private void showAudioPaused() {
        audioFloatIcon.clearAnimation();
        audioFloatPause.setImageResource(R.drawable.audio_float_play);
        audioFloatPause.setTag(R.drawable.audio_float_play);
    }

    @Override
    public void handleMessage(Message msg) {
        // MSG_SHOW_MENU dismisses the menu, MSG_HIDE_TIPS hides the progress tips,
        // MSG_REFRESH_STATUS reapplies the presenter's status, and MSG_REFRESH_TYPEFACE reloads
        // typefaces in the sublayers only if they have been inflated.
        switch (msg.what) {
            case MSG_SHOW_MENU:
                dismissMenu();
                break;
            case MSG_HIDE_TIPS:
                hideTipsView(false);
                break;
            case MSG_REFRESH_STATUS:
                applyStatus(getSettingViewStatus());
                break;
            case MSG_REFRESH_TYPEFACE:
                if (typefaceView != null) {
                    typefaceView.reloadTypefaces();
                }
                if (commonSettingView != null) {
                    commonSettingView.updateTypefaceLabel();
                }
                break;
        }
    }

    /**
     * 设置可见性，隐藏时同步阅读页状态
     */
    private void superSetVisibility(int visibility) {
        // Going GONE with a bound presenter first tells the presenter the menu is closed and
        // clears the voice guide, so the reader state stays in sync even when the menu is hidden
        // without animation.
        if (null != readerPresenter && visibility == GONE) {
            setMenuState(false, false, false);
            checkGuideState();
        }
        super.setVisibility(visibility);
    }

    /**
     * 隐藏菜单
     */
    private long showDelay = 200l;
    private long hideDelay = 600L;

    private void dismissMenu() {
        if (null != readerPresenter) {
            setMenuState(false, false, false);
            checkGuideState();
        }
        // The reader state is synced at once, but the view itself only goes GONE when this
        // runnable fires; showLayer cancels it if the menu is reopened in between.
        mHandler.postDelayed(hideMenuRunnable, hideDelay - showDelay);
    }

    /**
     * 隐藏菜单响应
     */
    Runnable hideMenuRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    /**
     * 设置
     *
     * @param readerPresenter
     */
    public void setReaderPresenter(ReaderPageController readerPresenter) {
        // titleHeadGuideView is bound in bindViews during construction, so it is never null when
        // this runs.
        this.readerPresenter = readerPresenter;
        this.titleHeadGuideView.setReaderPresenter(readerPresenter);
    }

    /**
     * bindViews must run before bindListeners and before any show call, because both dereference
     * the views it looks up.
     */
    public void init() {
        bindViews();
        loadAnimations();
        bindListeners();
        initData();
        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void onDestroy() {
        menuPresenter.cancelDownloads();
    }

    /**
     * 多类型---设置view的消失、显示
     *
     * @param visibility
     */
    public void setSettinggViewVisibility(int visibility) {
        // VISIBLE opens the HOME layer and INVISIBLE or GONE run the animated hide. Any other
        // value is logged and applied directly through superSetVisibility.
        switch (visibility) {
            case VISIBLE:
                show();
                break;
            case INVISIBLE:
            case GONE:
                hide();
                break;
            default:
                Log.e(TAG, "setVisibility: error visibility " + visibility);
                superSetVisibility(visibility);
                break;
        }
    }

    /**
     * 获取设置页面的状态
     */
    private SettingsViewStatus getSettingViewStatus() {
        // Requires a bound presenter; there is no null check here.
        return readerPresenter.getSettingViewStatus();
    }

    //对应read主页面
    public void show() {
        // The two exposure events are each wrapped in a try block that swallows exceptions, so a
        // tracking failure cannot stop the menu from showing.
        showLayer(SettingView.Layer.HOME);
        if (showListener != null) showListener.onShow();
        try {
            TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
            event.setPageId("page_read")
                    .setActionId("page_read_download_entry_expose")
                    .putParam("state", topView.isDownloadMenuEnabled() ? "enable" : "disable");
            TrackerManager.getInstance().track(event);
        } catch (Exception e) {
        }
        try {
            TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
            event.setPageId("page_read")
                    .setActionId("page_read_the_menu_to_add_shelf_button_expose");
            TrackerManager.getInstance().track(event);
        } catch (Exception e) {
        }
    }

    public void showTitleHeadGuide() {
        if (!titleHeadGuideView.isShown()) {
            titleHeadGuideView.refreshGuide();
        }
    }

    /**
     * The pending hide is cancelled first; otherwise a hide still in progress would set the view
     * GONE over the newly shown layer. Status and padding are applied before the layer becomes
     * visible, and the voice guide is decided only at the end of its own entry animation.
     */
    private void showLayer(SettingView.Layer layer) {
        cancelPendingHide();
        SettingsViewStatus status = getSettingViewStatus();
        ReadSettings settings = getReaderSettings();
        setFullScreen(settings.isFullScreen());
        applyStatus(status);
        hideTipsView(true);
        showLayerInternal(layer);
        superSetVisibility(VISIBLE);
        bindVoiceGuideListener(settings, layer);
        updateDayNightText();
    }

    private TitleHeadGuideView titleHeadGuideView;

    /**
     * Clears both parts of an in-flight hide: the delayed GONE runnable and the queued
     * MSG_SHOW_MENU.
     */
    private void cancelPendingHide() {
        mHandler.removeCallbacks(hideMenuRunnable);
        mHandler.removeMessages(MSG_SHOW_MENU);
    }

    @Override
    public void hide() {
        // Repeated hide calls within the 200 ms window return here, so the exit animations and
        // closeListener.onClose run once for each hide.
        if (mHandler.hasMessages(MSG_SHOW_MENU)) return;
        mHandler.removeMessages(MSG_SHOW_MENU);
        startHideAnimations();
        Message msg = mHandler.obtainMessage(MSG_SHOW_MENU);
        msg.what = MSG_SHOW_MENU;
        mHandler.sendMessageDelayed(msg, showDelay);
        checkGuideState();
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public void release() {
        cancelPendingHide();
        superSetVisibility(VISIBLE);
        ensureAutoScrollView();
        autoScrollView.refreshSpeed();
        showLayerInternal(SettingView.Layer.AUTO_SCROLL_MENU);
    }

    /**
     * A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the null check
     * keeps the stub from being looked up again. The controller is bound at inflation time, and
     * finishing the auto scroll hides the whole menu.
     */
    private void ensureAutoScrollView() {
        if (autoScrollView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.y4_stub_menu_autoscroll);
            autoScrollView = (NorvezaSettingAutoScrollView) stub.inflate();
            autoScrollView.bindController(readerPresenter);
            autoScrollView.setOnAutoScrollFinishListener(new NorvezaSettingAutoScrollView.OnAutoScrollFinishListener() {
                @Override
                public void onAutoScrollFinish() {
                    hide();
                }
            });
        }
    }

    /**
     * 清除语音引导
     */
    private void checkGuideState() {
        // The guide is cleared only when the stored state is 1 and the guide is visible. The state
        // is then set to 0, and bindVoiceGuideListener shows the guide only while it is 1, so once
        // dismissed here the guide does not come back.
        int guideState = com.norveza.y4.common.file.ReadSettings.getInstance(mContext).getGuideState();
        AppLog.debug(TAG, "showGuideState=" + guideState);
        if (guideState == 1) {
            if (voiceGuideView != null && voiceGuideView.getVisibility() == VISIBLE) {
                setVoiceGuideViewVisibility(View.GONE);
                com.norveza.y4.common.file.ReadSettings.getInstance(mContext).setGuideState(0);
            }
        }
    }

    /**
     * 动画结束后决定是否显示语音引导
     *
     * @param settings 用户设置的有关数据
     * @param layer
     */
    private void bindVoiceGuideListener(final ReadSettings settings, final SettingView.Layer layer) {
        // setAnimationListener replaces any earlier listener, so each show rebinds it with the
        // current layer. At the end of darkInAnim on the guide view, the guide is shown only for
        // the HOME layer, a non-local book and a stored guide state of 1.
        darkInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int bookType = readerPresenter.getBookInfo().getBookType();
                if (layer == SettingView.Layer.HOME && !ReaderUtils.isLocalType(bookType)
                        && com.norveza.y4.common.file.ReadSettings.getInstance(mContext).getGuideState() == 1) {
                    setVoiceGuideViewVisibility(View.VISIBLE);
                } else {
                    setVoiceGuideViewVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        voiceGuideView.startAnimation(darkInAnim);
    }

    /**
     * Only stores the flag; nothing in this class reads it.
     */
    public void setVoiceMenuShow(boolean voiceMenuShown) {
        this.voiceMenuShown = voiceMenuShown;
    }

    public boolean isBottomMenuShown() {
        return null != bottomView && bottomView.isShown();
    }

    @Override
    public boolean isVisible() {
        // Reports whether the auto-scroll menu is showing, not whether this view is visible, and
        // it is false before that layer has been inflated.
        return null != autoScrollView && autoScrollView.isAutoMenuShown();
    }
    //初始化
    private void bindViews() {
        // The menu starts hidden. readerPresenter is still null here, so superSetVisibility skips
        // the reader-state sync.
        superSetVisibility(GONE);
        topView = findViewById(R.id.y4_menu_top_view);
        bottomView = findViewById(R.id.y4_view_menu_bottom_lin);
        RelativeLayout.LayoutParams bottp = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        // Pins the bottom bar above the navigation-bar tint view, so the bar is not drawn under
        // the system navigation area.
        bottp.addRule(RelativeLayout.ABOVE, R.id.id_system_tint_nav_bar_view);
        nightBgMask = findViewById(R.id.listen_night_bg_mask);
        progressLayout = findViewById(R.id.y4_view_menu_bottom_progress_lin);
        listenBookView = (ImageView) findViewById(R.id.view_menu_bottom_listen_book);
        audioFloatLayout = findViewById(R.id.listen_book_float);
        audioFloatIcon = (ImageView) findViewById(R.id.audio_float_icon);
        audioFloatPause = (ImageView) findViewById(R.id.audio_float_pause);
        // 初始化浮标状态为上次点的状态
        if ("playing".equals(ListenBookFloatManager.getInstance().getAudioStatus())) {
            audioFloatPause.setImageResource(R.drawable.audio_float_pause);
            audioFloatPause.setTag(R.drawable.audio_float_pause);
        } else if ("pause".equals(ListenBookFloatManager.getInstance().getAudioStatus())) {
            audioFloatPause.setImageResource(R.drawable.audio_float_play);
            audioFloatPause.setTag(R.drawable.audio_float_play);
        }
        audioFloatClose = (ImageView) findViewById(R.id.audio_float_close);
        voiceGuideView = (ImageView) findViewById(R.id.y4_view_guide_voice);

        addBookmarkView = (TextView) findViewById(R.id.y4_add_book_mark);
        progressHint1 = (TextView) findViewById(R.id.y4_view_menu_bottom_progress_hint1);
        progressHint2 = (TextView) findViewById(R.id.y4_view_menu_bottom_progress_hint2);
        progressJumpBack = (ImageView) findViewById(R.id.y4_view_menu_bottom_progress_jumpback);
        preChapterText = (TextView) findViewById(R.id.y4_view_menu_bottom_prechapter);
        nextChapterText = (TextView) findViewById(R.id.y4_view_menu_bottom_nextchapter);
        preChapterImage = (ImageView) findViewById(R.id.y4_view_menu_bottom_prechapter_img);
        nextChapterImage = (ImageView) findViewById(R.id.y4_view_menu_bottom_nextchapter_img);
        jumpSeekBar = (IndicatorSeekBar) findViewById(R.id.y4_view_menu_bottom_seekbar_jumpChapter);
        // All progress fractions are scaled by this maximum, so a progress of 0.4567 becomes
        // Math.round(456.7) = 457.
        jumpSeekBar.setMax(1000);
        catalogLayout = (LinearLayout) findViewById(R.id.y4_view_menu_bottom_catalog_lin);
        dayNightLayout = (LinearLayout) findViewById(R.id.y4_view_menu_bottom_day_night_lin);
        settingLayout = (LinearLayout) findViewById(R.id.y4_view_menu_bottom_setting_lin);
        nightImage = (ImageView) bottomView.findViewById(R.id.y4_view_menu_bottom_night_img);
        dayImage = (ImageView) bottomView.findViewById(R.id.y4_view_menu_bottom_day_img);
        dayNightText = (TextView) bottomView.findViewById(R.id.y4_view_menu_bottom_day_night_text);
        titleHeadGuideView = (TitleHeadGuideView) findViewById(R.id.title_head_guide_view);
        updateNightMask();
    }

    /**
     * 根据皮肤显示夜间遮罩
     */
    private void updateNightMask() {
        // The night mask shows only for the special reading skin; onThemeUpdate calls this again
        // on every skin change.
        nightBgMask.setVisibility(SkinConfigUtil.isSpecialReadSkin() ? VISIBLE : GONE);
    }
    //主菜单设置、亮度设置、字体设置
    private void ensureCommonSettingView() {
        // Inflated the first time the settings layer opens; binding and the initial status happen
        // once, and later updates come from applyStatus.
        if (commonSettingView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.y4_stub_menu_setting);
            commonSettingView = (NorvezaSettingCommonView) stub.inflate();
            commonSettingView.bindPresenter(readerPresenter, menuPresenter);
            commonSettingView.updateStatus(getSettingViewStatus());
            commonSettingView.setOnClickMoreThemeListener(new NorvezaSettingCommonView.MoreThemeListener() {

                @Override
                public void onTypefaceSelected() {
                    // The typeface layer is inflated on its first selection, and its height and
                    // typeface list are prepared before the layer is shown.
                    if (typefaceView == null) {
                        ViewStub stub = (ViewStub) findViewById(R.id.y4_stub_menu_typeface);
                        typefaceView = (NorvezaSettingTypefaceView) stub.inflate();
                        typefaceView.bindPresenter(readerPresenter, menuPresenter);
                        typefaceView.updateLayoutHeight();
                        typefaceView.reloadTypefaces();
                    }
                    showLayerInternal(SettingView.Layer.MORE_TYPEFACE);
                }

                @Override
                public void onAutoTurnClick() {
                    // Auto turn starts only when the presenter is in full screen and can turn
                    // pages; otherwise one of two messages explains why. In every case the menu
                    // hides.
                    if (readerPresenter.isFullScreen()) {
                        if (readerPresenter.canTurnPage()) {
                            readerPresenter.runWhenReady(new Runnable() {
                                @Override
                                public void run() {
                                    readerPresenter.showMsg(mContext.getResources().getString(R.string.auto_scroll_have_start));
                                    readerPresenter.setSystemBarVisible(false);
                                }
                            });
                        } else {
                            readerPresenter.showMsg(mContext.getResources().getString(R.string.not_allow_auto_scroll));
                        }
                    } else {
                        readerPresenter.showMsg(mContext.getResources().getString(R.string.book_not_support_auto_turn));
                    }
                    hide();
                }

                @Override
                public void onMoreClick() {
                    // The menu hides before the settings activity is launched.
                    hide();
                    openReadSettings();
                }
            });
            brightnessView = (NorvezaSettingBrightnessView) commonSettingView
                    .findViewById(R.id.y4_view_menu_setting_brightness_function);
        }
    }

    /**
     * 初始化亮度view
     */
    private void initBrightnessView() {
        // Runs on every click of the settings entry, so the seek bar listener and brightness state
        // are rebound and refreshed each time the layer opens.
        brightnessView.bindController(readerPresenter);
        brightnessView.setOnSeekBarChangeListener(this);
        // 根据当前亮度进行调整
        brightnessView.onSystemBrightnessChanged();
        brightnessView.refreshBrightnessState();
    }

    private void bindListeners() {
        // The jump-back listener set here is removed by resetProgressState and set again by
        // prepareProgressJump and onProgressStart, so undo is only clickable while a saved
        // position exists.
        progressJumpBack.setOnClickListener(this);
        preChapterText.setOnClickListener(this);
        nextChapterText.setOnClickListener(this);
        preChapterImage.setOnClickListener(this);
        nextChapterImage.setOnClickListener(this);
        listenBookView.setOnClickListener(this);
        audioFloatIcon.setOnClickListener(this);
        audioFloatPause.setOnClickListener(this);
        audioFloatClose.setOnClickListener(this);
        addBookmarkView.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        dayNightLayout.setOnClickListener(this);
        catalogLayout.setOnClickListener(this);
        findViewById(R.id.audio_float_close_rl).setOnClickListener(this);
        findViewById(R.id.audio_float_pause_content).setOnClickListener(this);
        jumpSeekBar.setOnSeekBarChangeListener(this);
        topView.setSettingTopViewListener(this);
        // A tap on the top bar's left zone turns to the next page and clears the voice guide.
        topView.setLeftZoneOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                readerPresenter.turnToNextPage();
                checkGuideState();
            }
        });
        topView.setOnMenuStateChangeListener(new PopupMenu.MenuStateChangeListener() {
            @Override
            public void onMenuShow() {
                if (voiceGuideView != null && voiceGuideView.getVisibility() == View.VISIBLE) {
                    checkGuideState();
                }
            }

            @Override
            public void onMenuDismiss() {
            }
        });
    }

    private void applyStatus(SettingsViewStatus status) {
        // Chapter navigation is enabled or disabled as a group from the status. The image variants
        // of previous and next are always hidden, leaving only the text buttons.
        boolean jumpChapterEnable = status.isJumpChapterEnable();
        preChapterText.setEnabled(jumpChapterEnable);
        nextChapterText.setEnabled(jumpChapterEnable);
        preChapterImage.setEnabled(jumpChapterEnable);
        nextChapterImage.setEnabled(jumpChapterEnable);
        jumpSeekBar.setEnabled(jumpChapterEnable);
        preChapterText.setVisibility(View.VISIBLE);
        nextChapterText.setVisibility(View.VISIBLE);
        preChapterImage.setVisibility(View.GONE);
        nextChapterImage.setVisibility(View.GONE);
        setTopContent(status);

        // In chapter seek mode, the bar is enabled only when a current chapter exists and
        // hasNextChapter() is true. Otherwise it is moved by whole-book progress.
        ReadSettings readerSettings = getReaderSettings();
        float maxSeek = 0f;
        if (readerSettings != null && getReaderSettings().isSeekbarControlChapter()) {
            boolean result = false;
            if (null != readerPresenter && readerPresenter.getBookInfo() != null && readerPresenter.getBookInfo().getCurrentChapter() != null) {
                result = readerPresenter.hasNextChapter();
            }
            jumpSeekBar.setEnabled(result);
            // When the seek bar controls the chapter, the bar is enabled only when hasNextChapter()
            // is true. Otherwise it stays at 0.
            maxSeek = result ? readerPresenter.getChapterPageProgress() : maxSeek;
        } else {
            maxSeek = readerPresenter.getProgress();
        }

        // E.g. a progress of 0.25 becomes 250 of 1000. Values that are zero or negative after
        // rounding set the bar to 0.
        maxSeek = Math.round(maxSeek * jumpSeekBar.getMax());
        jumpSeekBar.setProgress(maxSeek > 0 ? (int) maxSeek : 0);
        // The tip text is refreshed only while the tip panel is on screen, so a hidden panel is
        // not reopened here.
        if (progressLayout.isShown()) {
            refreshProgressText();
        }

        readerPresenter.getPageFactory();
        if (brightnessView != null) {
            brightnessView.refreshBrightnessState();
        }

        if (commonSettingView != null) {
            commonSettingView.updateStatus(status);
        }

        if (typefaceView != null) {
            typefaceView.updateLayoutHeight();
        }
        int bookType = readerPresenter.getBookInfo().getBookType();
        AppLog.info(CommonUtils.addSqPrefix(TAG), "bookType=" + bookType);
        BookInfo2 bookInfo = readerPresenter.getBookInfo();
        boolean discountBook = bookInfo.isDiscountBook();
        boolean localType = ReaderUtils.isLocalType(bookType);

        // The shelf item is added for books that are neither discounted nor local; the branches
        // below may reset or add it again.
        if (!discountBook && !localType) {
            topView.addToShelfMenuItem();
        }

        // 根据条件显示书签view
        updateBookmarkVisibility();
        // 根据条件决定是否显示听书按钮
        if (bookType == 1 || bookType == 8) {
            listenBookVisible = FlagUtils.isSecondBitSet(bookInfo.getReadFeatureOpt())
                    && readerPresenter.isFullScreen();
        } else if (localType) {
            topView.resetShelfMenuItem();
            listenBookVisible = true;
        } else {
            topView.addToShelfMenuItem();
            listenBookVisible = false;
        }
        if (!listenBookVisible) {
            hideListenBook();
        }
        // For local books the shelf item reset above is added back here. For others, the shelf
        // entries depend on the discount flag and the download item on type and purchase state.
        if (localType) {
            topView.addToShelfMenuItem();
        } else {
            AppLog.info(CommonUtils.addSqPrefix(TAG),
                    "openTopMenu batchState=" + readerPresenter.getBookInfo().getBatchBuy());
            topView.showShelfEntries(discountBook);
            // The download item is added for types 1 and 8 unless the book is both paid and
            // already purchased.
            if ((!(ReaderUtils.isPaidBook(readerPresenter.getBookInfo())
                    && NorvezaReaderPresenter.isBookPurchased(readerPresenter.getBookInfo())))
                    && (readerPresenter.getBookInfo().getBookType() == 1
                    || readerPresenter.getBookInfo().getBookType() == 8)) {
                topView.addDownloadMenuItem();
            }
        }
        applyPadding();
    }

    /**
     * Only the left padding is set, from the cutout inset; the other sides are kept at 0.
     */
    private void applyPadding() {
        setPadding(getSystemWindowInsetLeft(), 0, 0, 0);
    }

    /**
     * Returns the cutout size only when the full-screen setting is off, the presenter is not in
     * full screen and the device needs cutout adaptation. It returns 0 otherwise, and also when
     * there are no settings.
     */
    @Override
    public int getSystemWindowInsetLeft() {
        ReadSettings settings = getReaderSettings();
        if (settings == null) {
            return 0;
        }

        boolean landscape = !settings.isFullScreenSetting();
        boolean fullScreen = settings.isFullScreen();
        if (landscape && !fullScreen && CutoutScreenManager.isNeedAdapter(mContext)) {
            return CutoutScreenManager.getCutoutSize();
        }
        return 0;
    }

    public void updateTopView() {
        if (topView != null) {
            topView.refreshDownloadState();
        }
    }

    /**
     * TOP_TITLE sets the book name as the title only for book types other than 1, 8 and 10.
     * TOP_SOURCE_URL shows a scrolling source line, falling back to the chapter content key when
     * the name is empty.
     */
    private void setTopContent(SettingsViewStatus status) {
        if (status.getTopType() == SettingsViewStatus.TopType.TOP_TITLE) {
            if (1 != readerPresenter.getBookInfo().getBookType()
                    && 8 != readerPresenter.getBookInfo().getBookType()
                    && 10 != readerPresenter.getBookInfo().getBookType()) {
                String chapterTitle = readerPresenter.getBookName();
                if (!TextUtils.isEmpty(chapterTitle)) {
                    topView.setTitle(chapterTitle);
                }
            }
        } else if (status.getTopType() == SettingsViewStatus.TopType.TOP_SOURCE_URL) {
            String title = readerPresenter.getBookName();
            if (TextUtils.isEmpty(title)) {
                title = readerPresenter.getBookInfo().getCurrentChapter().getContentKey();
                if (!TextUtils.isEmpty(title)) {
                    // Keeps the text after the first slash, e.g. "abc/def.txt" becomes "def.txt".
                    // With no slash, indexOf gives -1, so substring(0) keeps the whole key.
                    title = title.substring(title.indexOf("/") + 1);
                }
            }
            sourceUrl = title;
            if (!TextUtils.isEmpty(sourceUrl)) {
                topView.setScrollTitle(mContext.getString(R.string.y4_menu_top_view_title_tip, sourceUrl));
            }
        }
    }

    /**
     * Only the stored flag changes; the layout is not touched.
     */
    private void setFullScreen(final boolean fullScreen) {
        if (this.fullScreenFlag == fullScreen) {
            return;
        }
        this.fullScreenFlag = fullScreen;
    }

    /**
     * 加载动画
     */
    private void loadAnimations() {
        // Each animation is loaded once, so repeated calls reuse the instances. bottomOutAnim2 and
        // topOutAnim2 are separate loads of the same resources, so their listeners do not replace
        // those of bottomOutAnim and topOutAnim.
        if (bottomInAnim == null) {
            bottomInAnim = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_bottom_in);
        }

        if (bottomOutAnim == null) {
            bottomOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_bottom_out);
        }

        if (bottomOutAnim2 == null) {
            bottomOutAnim2 = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_bottom_out);
        }

        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_top_in);
        }

        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_top_out);
        }

        if (rightInAnim == null) {
            rightInAnim = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_right_in);
        }

        if (rightOutAnim == null) {
            rightOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_right_out);
        }

        if (topOutAnim2 == null) {
            topOutAnim2 = AnimationUtils.loadAnimation(mContext, R.anim.y4_menu_anim_top_out);
        }
        if (darkInAnim == null) {
            darkInAnim = AnimationUtils.loadAnimation(mContext, R.anim.y4_dark_anim_in);
            // With a tension of 1.5, the guide's entry and exit first pull slightly backward and
            // then overshoot before settling.
            darkInAnim.setInterpolator(new AnticipateOvershootInterpolator(1.5f));
        }

        if (darkOutAnim == null) {
            darkOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.y4_dark_anim_out);
            darkOutAnim.setInterpolator(new AnticipateOvershootInterpolator(1.5f));
        }
        if (listenIconRotateAnim == null) {
            listenIconRotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.listen_book_icon_rotate);
            // One turn every 5000 ms, kept at a constant speed by the linear interpolator, while
            // audio plays.
            listenIconRotateAnim.setDuration(5000); // 5s转1圈
            listenIconRotateAnim.setInterpolator(new LinearInterpolator());
        }
    }

    /**
     * 点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Clicks do nothing until a presenter is bound. Every click first clears the voice guide,
        // and a tracking event is sent at the end only for branches that set the event name.
        AppLog.debug(TAG, "点击设置中的界面");
        if (readerPresenter == null) {
            return;
        }
        checkGuideState();
        String event = "";
        if (v.getId() == R.id.y4_view_menu_bottom_setting_lin) {
            ensureCommonSettingView();
            showLayerInternal(SettingView.Layer.SETTINGS);
            initBrightnessView();//初始化亮度、设置view
            event = "menu_cl_setting";
        } else if (v.getId() == R.id.y4_view_menu_bottom_progress_jumpback) {
            //撤销跳转
            commitProgressJump();
        } else if (v.getId() == R.id.y4_view_menu_bottom_prechapter
                || v.getId() == R.id.y4_view_menu_bottom_prechapter_img) {
            // The jump runs only when ClickUtils.isViewFastClick returns true for this view. When
            // the saved catalog index is 0 in catalog mode, the bar is forced to the start.
            if (ClickUtils.isViewFastClick(v)) {
                prepareProgressJump();

                // The seek bar is forced to 0 only when the saved index is 0 and the seek bar does
                // not control the chapter.
                if (savedPageIndex == 0) {
                    if (!readerPresenter.getPageFactory().isSeekbarControlChapter()) {
                        jumpSeekBar.setPercent(0);
                    }
                }
                readerPresenter.jumpPreChapter();
                refreshProgressText();

                // If the chapter jump leaves the catalog index unchanged, e.g. at the first
                // chapter, finishProgressIfSame clears the undo state at once.
                targetPageIndex = readerPresenter.getCatalogIndex();
                finishProgressIfSame();
                event = "menu_cl_new_chapter";
            }
        } else if (v.getId() == R.id.y4_view_menu_bottom_nextchapter
                || v.getId() == R.id.y4_view_menu_bottom_nextchapter_img) {
            if (ClickUtils.isViewFastClick(v)) {
                prepareProgressJump();
                readerPresenter.jumpNextChapter();
                refreshProgressText();
                targetPageIndex = readerPresenter.getCatalogIndex();
                finishProgressIfSame();
                event = "menu_cl_new_chapter";
            }
        } else if (v.getId() == R.id.y4_view_menu_bottom_day_night_lin) {
            // Ignored while a hide is under way. The entry stays disabled until updateDayNightText
            // re-enables it on skin success or failure, so a second tap cannot start another
            // switch.
            if (mHandler.hasMessages(MSG_SHOW_MENU)) {
                return;
            }
            dayNightLayout.setEnabled(false);
            switchDayNight();
            checkGuideState();
            event = "menu_cl_night_mode";
        } else if (v.getId() == R.id.y4_view_menu_bottom_catalog_lin) {
            readerPresenter.showCatalog();
            // The catalog opens and the menu goes GONE at once without exit animations;
            // superSetVisibility still syncs the reader state.
            superSetVisibility(GONE);
            event = "menu_cl_catalog";
        } else if (v.getId() == R.id.view_menu_bottom_listen_book) {
            onListenClick();
        } else if (v.getId() == R.id.audio_float_icon) {
            ListenBookFloatManager.getInstance().enterPage(getContext());
            setVisibility(GONE);
        } else if (v.getId() == R.id.audio_float_pause
                || v.getId() == R.id.audio_float_pause_content) {
            // The event name depends on both the in-service flag and the status string read after
            // toggling. For example, in service with "playing" reports window_play_clk, while not
            // in service with "playing" reports window_pause_clk.
            ListenBookFloatManager.getInstance().togglePlay(getContext());

            String bookcover = "";
            if (readerPresenter != null && readerPresenter.getBookInfo() != null) {
                bookcover = readerPresenter.getBookInfo().getBookCover();
            }
            if (ListenBookFloatManager.getInstance().isPlayingInService()) {
                if ("playing".equals(ListenBookFloatManager.getInstance().getAudioStatus())) {
                    reportTtsEvent("window_play_clk", bookcover);
                } else {
                    reportTtsEvent("window_pause_clk", bookcover);
                }
            } else {
                if ("playing".equals(ListenBookFloatManager.getInstance().getAudioStatus())) {
                    reportTtsEvent("window_pause_clk", bookcover);
                } else {
                    reportTtsEvent("window_play_clk", bookcover);
                }
            }
        } else if (v.getId() == R.id.audio_float_close
                || v.getId() == R.id.audio_float_close_rl) {
            // Closes playback through the manager and then reports the exit click with the book's
            // cover id, or "" when there is no book info.
            ListenBookFloatManager.getInstance().close(getContext());

            String bookcover = "";
            if (readerPresenter != null && readerPresenter.getBookInfo() != null) {
                bookcover = readerPresenter.getBookInfo().getBookCover();
            }
            reportTtsEvent("window_exit_clk", bookcover);
        } else if (v.getId() == R.id.y4_add_book_mark) {
            addToShelf();
        }
        if (!TextUtils.isEmpty(event)) {
            TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
            ctrlEvent.setPageId("page_read")
                    .setActionId(event)
                    .prepare();
            TrackerManager.getInstance().track(ctrlEvent);
        }
    }

    //日间、夜间的变更
    public void switchDayNight() {
        // Outside scroll page-turn mode, and when the context is an Activity, the switch goes
        // through a snapshot callback built from a screen capture; otherwise an empty callback is
        // used. On success, both callbacks store the new skin id and reload render params, and on
        // failure they only restore the entry.
        ReadSettings params = readerPresenter.getPageFactory();
        boolean notScrollMode = (params != null && PageTurningMode.MODE_SCROLL.ordinal() != params.getPageTurnMode());
        SkinLoadListener listener;

        if (notScrollMode && mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            listener = new SkinChangeUtil.SnapshotSkinCallback(window, readerPresenter.captureScreen(window)) {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    ReaderSkinStore.setSkinType(SkinConfigUtil.getReadSkinUnit().getSkinId());
                    refreshAfterSkinChange();
                }

                @Override
                public void onError() {
                    super.onError();
                    updateDayNightText();
                }
            };
        } else {
            listener = new SkinChangeUtil.EmptySkinCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    ReaderSkinStore.setSkinType(SkinConfigUtil.getReadSkinUnit().getSkinId());
                    refreshAfterSkinChange();
                }

                @Override
                public void onError() {
                    super.onError();
                    updateDayNightText();
                }
            };
        }
        SkinChangeUtil.changeToSavedSkin(listener);
    }

    /**
     * Render params are reloaded first so the page picks up the new skin, then the entry text is
     * updated and the brightness guide may be shown.
     */
    private void refreshAfterSkinChange() {
        readerPresenter.reloadRenderParams();
        updateDayNightText();
        BrightnessSetView.showBrightnessGuideIfNeeded(mContext);
    }

    private void openReadSettings() {
        // Requires book info and a current chapter, which are dereferenced without null checks.
        // The book's cover id is sent as "bid", and the settings object travels as a separate
        // extra, "more_setting_param".
        BookInfo2 bookInfo = readerPresenter.getBookInfo();
        String userID = bookInfo.getUserID();
        String bookId = bookInfo.getBookCover();
        String chapterId = bookInfo.getCurrentChapter().getCid();
        String bookName = bookInfo.getBookName();
        String chapterName = bookInfo.getCurrentChapter().getName();
        String author = bookInfo.getBookAuthor();
        int bookType = bookInfo.getBookType();
        int bookSubType = bookInfo.getBookSubType();

        Intent intent = new Intent(mContext, MoreReadSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", userID);
        bundle.putString("bid", bookId);
        bundle.putString("cid", chapterId);
        bundle.putString("bname", bookName);
        bundle.putString("cname", chapterName);
        bundle.putString("author", author);
        bundle.putInt("BookType", bookType);
        bundle.putInt("BookSubType", bookSubType);
        bundle.putBoolean("is_local_epub", ReaderUtils.isSpecialLocalBook(bookInfo));
        bundle.putBoolean("isSupportLandscape", readerPresenter.isLoading());

        ReadSettings readerSettings = readerPresenter.getPageFactory();
        MoreReadSettingData data = new MoreReadSettingData(readerSettings);
        intent.putExtra("more_setting_param", data);

        intent.putExtras(bundle);
        // 0x1001 is the request code (4097) passed with the launch.
        ActivityLauncher.startActivityForResultFromContext(mContext, intent, 0x1001);
        ActivityLauncher.setPushRightTransition();
    }

    /**
     * Saves the current catalog index as the undo target and clears the chapter index, so
     * commitProgressJump restores this page index.
     */
    private void prepareProgressJump() {
        progressJumpBack.setEnabled(true);
        progressJumpBack.setOnClickListener(this);
        savedPageIndex = readerPresenter.getCatalogIndex();
        savedChapterIndex = -1;
    }

    @Override
    public void applyFont(String txtFontName, String txtFontFamily, String txtFontPath) {
        // Forwards the FontManager's chosen font straight to the presenter's display config.
        readerPresenter.applyDisplayConfig(txtFontName, txtFontFamily, txtFontPath);
    }

    /**
     * When the jump target equals the saved position, nothing changed, so the undo state is
     * cleared and the jump-back button disabled.
     */
    private void finishProgressIfSame() { // 滑动栏目跳转
        if (savedPageIndex == targetPageIndex) {//保存的page和准备跳转的page
            resetProgressState();
        }
    }

    /**
     * The chapter-mode counterpart: when the final page matches the saved one, the undo state is
     * cleared.
     */
    private void finishChapterIfSame() {

        if (savedChapterIndex == targetChapterIndex) {
            resetProgressState();
        }
    }

    /**
     * In chapter mode the index is (int)(pageCount * percent), clamped to the last page. E.g. 20
     * pages at 0.5 gives 10 and shows "11/20", and at 1.0 gives 20, clamped to 19, showing
     * "20/20". With 0 pages the index becomes -1 and the pageCount check skips the hint.
     */
    private void updateSeekProgress(float viewPercent) {
        if (getReaderSettings() != null && getReaderSettings().isSeekbarControlChapter()) {
            if (readerPresenter.getBookInfo() != null && readerPresenter.getBookInfo().getCurrentChapter() != null) {
                int pageCount = readerPresenter.getChapterPageCount();
                int chapterIndex = (int) (pageCount * viewPercent);
                if (chapterIndex >= pageCount) {
                    chapterIndex = pageCount - 1;
                }
                AppLog.debug(TAG, "viewPercent:" + viewPercent + " pageCount:" + pageCount + " pageIndex:" + chapterIndex);
                if (pageCount != 0 && chapterIndex < pageCount) {
                    if (readerPresenter.hasNextChapter()) {
                        progressHint2.setText((chapterIndex + 1) + "/" + pageCount);
                    } else {
                        progressHint2.setText("");
                    }
                }
                setTipsViewChapterName(readerPresenter.getChapterName());
            }
        } else {
            // In catalog mode the chapter name and percent come from the presenter for the dragged
            // fraction, with no jump yet.
            setTipsViewChapterName(readerPresenter.getChapterNameAt(viewPercent));
            setTipsViewProgressText(readerPresenter.roundToCatalogProgress(viewPercent));
        }
    }

    /**
     * Shows the current chapter name. In chapter mode the hint is "page/count" only when the
     * chapter has pages and hasNextChapter() is true, and it is empty otherwise. In catalog mode
     * the hint shows whole-book progress.
     */
    private void refreshProgressText() {
        if (readerPresenter.getBookInfo() != null && readerPresenter.getBookInfo().getCurrentChapter() != null) {
            setTipsViewChapterName(readerPresenter.getChapterName());
            if (getReaderSettings() != null && getReaderSettings().isSeekbarControlChapter()) {
                if (null != readerPresenter.getBookInfo() && null != readerPresenter.getBookInfo().getCurrentChapter()) {
                    int pageCount = readerPresenter.getChapterPageCount();
                    int chapterIndex = readerPresenter.getPageIndex();
                    if (0 != pageCount && readerPresenter.hasNextChapter()) {
                        progressHint2.setText((chapterIndex + 1) + "/" + pageCount);
                    } else {
                        progressHint2.setText("");
                    }
                }
            } else {
                setTipsViewProgressText(readerPresenter.getProgress());
            }
        }
    }

    /**
     * Setting the name also makes the tip panel visible if it is hidden.
     */
    private void setTipsViewChapterName(String text) {
        if (!progressLayout.isShown()) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        progressHint1.setText(text);
    }

    private void setTipsViewProgressText(float viewPercent) {
        // Negative fractions show as 0. The value is multiplied by 100 before formatting, so 0.123
        // is formatted from 12.3 and followed by " %".
        float percent = viewPercent <= 0 ? 0 : viewPercent;
        progressHint2.setText(NumberFormats.decimalFormat.format(percent * 100)
                + " %");
    }

    /**
     * Cancels any queued hide-tips message and hides the panel at once.
     */
    private void hideTipsView(boolean immediately) {
        mHandler.removeMessages(MSG_HIDE_TIPS);
        progressLayout.setVisibility(View.GONE);
    }

    private void commitProgressJump() {
        ReadSettings readerSettings = getReaderSettings();
        if (readerSettings != null && getReaderSettings().isSeekbarControlChapter()) {
            // When the seek bar controls the chapter, a saved page index wins over a saved chapter
            // index. Otherwise only the page index is restored. Either way the bar is re-synced and
            // the undo state reset.
            if (savedChapterIndex >= 0 || savedPageIndex >= 0) {
                if (savedPageIndex >= 0) {
                    readerPresenter.jumpToChapterStart(savedPageIndex);
                } else if (savedChapterIndex >= 0) {
                    readerPresenter.jumpToPage(savedChapterIndex);
                }

                // The bar falls back to 0 when there is no next chapter, as in applyStatus, so a
                // value of 0.5 becomes 500 only when a next chapter exists.
                float curProgress = 0f;
                if (readerPresenter.hasNextChapter()) {
                    curProgress = readerPresenter.getChapterPageProgress();
                }
                int maxSeek = Math.round(curProgress * jumpSeekBar.getMax());
                jumpSeekBar.setProgress(maxSeek > 0 ? maxSeek : 0);
                refreshProgressText();
                resetProgressState();
            }
        } else if (savedPageIndex >= 0) {

            // Catalog mode: returns to the saved chapter, then the bar is re-synced from
            // whole-book progress, e.g. 0.3 becomes 300.
            readerPresenter.jumpToChapterStart(savedPageIndex);
            int maxSeek = Math.round(readerPresenter.getProgress() * jumpSeekBar.getMax());
            jumpSeekBar.setProgress(maxSeek > 0 ? maxSeek : 0);
            refreshProgressText();

            resetProgressState();
        }

    }

    /**
     * -1 in all four fields means no undo position. The button is disabled and its listener
     * removed, so a tap does nothing until a new jump saves a position.
     */
    private void resetProgressState() {
        savedPageIndex = -1;
        targetPageIndex = -1;
        targetChapterIndex = -1;
        savedChapterIndex = -1;
        progressJumpBack.setEnabled(false);
        progressJumpBack.setOnClickListener(null);
    }

    /**
     * 更新书签view显示
     */
    public void updateBookmarkVisibility() {
        // The button shows only when the page is not bookmarked. The view changes only while the
        // top bar is visible; otherwise showBookmarkAnim applies the flag when HOME opens.
        bookmarkVisible = !isBookmarked();
        if (topView.isShown()) {
            addBookmarkView.setVisibility(bookmarkVisible ? VISIBLE : GONE);
        }
    }

    //显示书签动画
    private void showBookmarkAnim() {
        // Only shows and animates the button when the flag allows it; otherwise the button keeps
        // its current visibility.
        if (bookmarkVisible) {
            addBookmarkView.setVisibility(VISIBLE);
            addBookmarkView.startAnimation(rightInAnim);
        }
    }

    //隐藏书签动画
    private void hideBookmarkAnim() {
        // The button becomes GONE only when the exit animation ends, and that listener is rebound
        // on every call.
        addBookmarkView.startAnimation(rightOutAnim);
        rightOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addBookmarkView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void showListenBook() {
        // The listen button enters only when applyStatus allowed it for this book.
        if (listenBookVisible) {
            listenBookView.setVisibility(VISIBLE);
            listenBookView.startAnimation(topInAnim);
        }
    }

    //隐藏听书
    private void hideListenBookAnim() {
        // The button is set GONE both before and after the exit animation.
        hideListenBook();
        listenBookView.startAnimation(topOutAnim2);
        topOutAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideListenBook();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    //隐藏听书
    private void hideListenBook() {
        listenBookView.setVisibility(GONE);
    }

    //具体界面的展示
    private void showLayerInternal(SettingView.Layer layer) {
        // Records the layer for onBackPressed. HOME shows the top and bottom bars, listen button,
        // float and bookmark with entry animations and hides every sublayer. The other known
        // layers hide the HOME parts first and then show their own layer if it has been inflated,
        // and any other layer only clears the reader's menu state.
        currentLayer = layer;
        if (layer == SettingView.Layer.HOME) {
            // Tells the presenter the content and the menu are both showing, with animation.
            setMenuState(true, true, true);
            if (!bottomView.isShown()) {
                bottomView.setVisibility(VISIBLE);
                bottomView.startAnimation(topInAnim);
            }

            if (!topView.isShown()) {
                topView.setVisibility(VISIBLE);
                topView.startAnimation(bottomInAnim);
            }

            if (!listenBookView.isShown() && listenBookVisible) {
                showListenBook();
            }

            // The float is reloaded only when it is not already on screen.
            if (!audioFloatIcon.isShown()) {
                loadAudioFloatIcon();
            }

            if (!addBookmarkView.isShown() && bookmarkVisible) {
                showBookmarkAnim();
            }

            if (autoScrollView != null) {
                autoScrollView.setVisibility(GONE);
            }

            if (commonSettingView != null) {
                commonSettingView.setVisibility(GONE);
            }

            if (typefaceView != null) {
                typefaceView.setVisibility(GONE);
            }
        } else if (layer == SettingView.Layer.SETTINGS) {
            hideOtherLayers(layer);
            if (commonSettingView != null && !commonSettingView.isShown()) {
                commonSettingView.updateItemHeights();
                commonSettingView.setVisibility(VISIBLE);
                commonSettingView.startAnimation(topInAnim);
                commonSettingView.refreshThemeView();
            }
        } else if (layer == SettingView.Layer.BRIGHTNESS_SEEKBAR) {
            hideOtherLayers(layer);
        } else if (layer == SettingView.Layer.MORE_TYPEFACE) {
            hideOtherLayers(layer);
            if (typefaceView != null && !typefaceView.isShown()) {
                typefaceView.setVisibility(VISIBLE);
                typefaceView.startAnimation(topInAnim);
            }
        } else if (layer == SettingView.Layer.AUTO_SCROLL_MENU) {
            hideOtherLayers(layer);
            if (autoScrollView != null && !autoScrollView.isShown()) {
                autoScrollView.setVisibility(VISIBLE);
                autoScrollView.startAnimation(topInAnim);
            }
        } else if (layer == SettingView.Layer.VOICE_COMMAND) {
            hideOtherLayers(layer);
        } else {
            setMenuState(false, false, false);
        }
    }

    private void hideOtherLayers(SettingView.Layer targetLayer) {
        // Content stays shown but the menu flag is cleared while a sublayer is up. Each sublayer
        // other than the target is hidden when it or this view is shown, and the float is reset
        // rather than animated out.
        setMenuState(true, false, true);
        if (titleHeadGuideView.isShown()) {
            titleHeadGuideView.setVisibility(GONE);
        }
        if (bottomView.isShown()) {
            bottomView.setVisibility(GONE);
        }
        if (topView.isShown()) {
            topView.setVisibility(GONE);
        }
        if (addBookmarkView.isShown()) {
            addBookmarkView.setVisibility(GONE);
        }
        if (targetLayer != SettingView.Layer.SETTINGS && commonSettingView != null && (commonSettingView.isShown() || isShown())) {
            commonSettingView.setVisibility(GONE);
        }
        if (targetLayer != SettingView.Layer.MORE_TYPEFACE && typefaceView != null && (typefaceView.isShown() || isShown())) {
            typefaceView.setVisibility(GONE);
        }
        if (targetLayer != SettingView.Layer.AUTO_SCROLL_MENU && autoScrollView != null && (autoScrollView.isShown() || isShown())) {
            autoScrollView.setVisibility(GONE);
        }
        if (listenBookView.isShown()) {
            hideListenBook();
        }
        if (audioFloatIcon.isShown()) {
            resetAudioFloat();
        }
        checkGuideState();
    }

    /**
     * Listeners are bound before the animations start. topOutAnim runs on the bottom bar and on
     * every visible sublayer, so its single end callback makes all of them INVISIBLE; the whole
     * view goes GONE later through the delayed hide.
     */
    private void startHideAnimations() {
        topOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bottomView.isShown()) {
                    bottomView.setVisibility(INVISIBLE);
                }
                if (titleHeadGuideView.isShown()) {
                    titleHeadGuideView.setVisibility(INVISIBLE);
                }
                if (commonSettingView != null && commonSettingView.isShown()) {
                    commonSettingView.setVisibility(INVISIBLE);
                }
                if (typefaceView != null && typefaceView.isShown()) {
                    typefaceView.setVisibility(INVISIBLE);
                }
                if (autoScrollView != null && autoScrollView.isShown()) {
                    autoScrollView.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the top bar's exit ends, any overflow menu it opened is dismissed before
                // the bar is hidden.
                topView.dismissOverflowMenu();
                topView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bottomOutAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        if (bottomView.isShown()) {
            bottomView.startAnimation(topOutAnim);
        }
        if (topView.isShown()) {
            topView.startAnimation(bottomOutAnim);
        }
        if (commonSettingView != null && commonSettingView.isShown()) {
            commonSettingView.startAnimation(topOutAnim);
        }
        if (typefaceView != null && typefaceView.isShown()) {
            typefaceView.startAnimation(topOutAnim);
        }
        if (listenBookView.isShown()) {
            hideListenBookAnim();
        }
        if (audioFloatIcon.isShown()) {
            hideAudioFloatAnimated();
        }
        if (addBookmarkView.isShown()) {
            hideBookmarkAnim();
        }
        if (autoScrollView != null && autoScrollView.isShown()) {
            autoScrollView.startAnimation(topOutAnim);
        }

        // The auto-scroll speed is saved and its menu hidden only while auto turn runs.
        if (autoScrollView != null && readerPresenter.isAutoTurn()) {
            autoScrollView.saveSpeedAndHideMenu();
        }
    }

    /**
     * Re-enables the entry disabled by the day/night click. The special skin shows the day entry
     * and image; any other skin, or no skin unit, shows the night entry.
     */
    private void updateDayNightText() {
        dayNightLayout.setEnabled(true);
        SkinUnit unit = SkinConfigUtil.getReadSkinUnit();
        if (unit != null && SkinConfigUtil.isSpecialSkinId(unit.getSkinId())) {
            dayImage.setVisibility(VISIBLE);
            nightImage.setVisibility(GONE);
            dayNightText.setText(getResources().getString(R.string.day_setting_entry));
        } else {
            dayImage.setVisibility(GONE);
            nightImage.setVisibility(VISIBLE);
            dayNightText.setText(getResources().getString(R.string.night_setting_entry));
        }
    }

    /**
     * A disabled manager hides the float. An enabled one with an image URL loads the cover, shows
     * the float with topInAnim, and starts the rotation when the entry animation ends if the
     * status is "playing". Enabled with an empty URL leaves the float unchanged.
     */
    private void loadAudioFloatIcon() {
        if (!ListenBookFloatManager.getInstance().isEnabled()) {
            audioFloatLayout.clearAnimation();
            audioFloatLayout.setVisibility(GONE);
        } else if (!TextUtils.isEmpty(ListenBookFloatManager.getInstance().getImageUrl())) {
            ImageLoader.getInstance().load(ListenBookFloatManager.getInstance().getImageUrl(), new OnLoadImageListener() {
                @Override
                public void onLoadImage(Object imageUrl, ImageLoadResult result) {
                    if (result != null && result.bitmap != null) {
                        // The cover is scaled to a 48 dp square, e.g. 144 px at density 3, without
                        // filtering, then drawn as a circle.
                        int size = DisplayUtils.dip2px(mContext, 48);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(result.bitmap, size, size, false);
                        RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(mContext.getResources(), scaledBitmap);
                        drawable.setCircular(true);
                        audioFloatIcon.setImageDrawable(drawable);
                    }
                }
            });

            audioFloatLayout.setVisibility(VISIBLE);
            audioFloatLayout.startAnimation(topInAnim);
            // The listener stays on topInAnim after the float appears, so later uses of topInAnim
            // also run this rotation check when they end.
            topInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if ("playing".equals(ListenBookFloatManager.getInstance().getAudioStatus())) {
                        audioFloatIcon.startAnimation(listenIconRotateAnim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * The float is reset only when its exit animation ends.
     */
    private void hideAudioFloatAnimated() {
        audioFloatLayout.startAnimation(topOutAnim2);
        topOutAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetAudioFloat();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Clears the icon drawable as well, so the next loadAudioFloatIcon loads the cover again.
     */
    private void resetAudioFloat() {
        audioFloatIcon.clearAnimation();
        audioFloatIcon.setImageDrawable(null);
        audioFloatLayout.clearAnimation();
        audioFloatLayout.setVisibility(GONE);
    }

    /**
     * The refresh goes through the handler as a message, and only while the view is shown;
     * otherwise it is logged and skipped.
     */
    public void onSettingStatusChanged() {
        if (isShown()) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_REFRESH_STATUS;
            mHandler.sendMessage(msg);
        } else {
            Log.e(TAG, "onSettingViewStatusChanged() settingView is not shown , not update view status");
        }
    }

    /**
     * Always queued; the handler refreshes only the sublayers that have been inflated.
     */
    @Override
    public void onFontListChanged() {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_REFRESH_TYPEFACE;
        mHandler.sendMessage(msg);
    }

    @Override
    public ReadSettings getReaderSettings() {
        return readerPresenter.getPageFactory();
    }

    /**
     * 显示/隐藏阅读相关view
     *
     * @param showContent
     * @param showMenu
     * @param animation
     */
    private void setMenuState(final boolean showContent, final boolean showMenu, final boolean animation) {
        // Without a presenter this does nothing, which is what lets bindViews hide the view during
        // construction.
        if (readerPresenter != null) {
            readerPresenter.showPageView(this, showContent, showMenu, animation);
        }
    }

    //设置语音引导view visibility
    private void setVoiceGuideViewVisibility(int visibility) {
        // The right margin follows the number of top-bar items: 1 to start, +1 when the reward
        // state is 1, +1 for a showing shelf item and +1 for a pending item. E.g. reward 1 with
        // the shelf showing gives 3 and uses the guideview_3 dimension.
        if (voiceGuideView != null && mContext != null) {
            voiceGuideView.setVisibility(visibility);
            if (visibility == VISIBLE) {
                if (readerPresenter == null || readerPresenter.getBookInfo() == null) {
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceGuideView.getLayoutParams();
                int itemBar = readerPresenter.getBookInfo().getRewardState() == 1 ?
                        2 : 1;
                if (topView.isShelfItemShowing()) {
                    itemBar = itemBar + 1;
                }
                if (topView.isPendingItemShowing()) {
                    itemBar = itemBar + 1;
                }
                switch (itemBar) {
                    case 1:
                        layoutParams.rightMargin = mContext.getResources()
                                .getDimensionPixelSize(R.dimen.reader_setting_top_comment_guideview_1);
                        break;
                    case 2:
                        layoutParams.rightMargin = mContext.getResources()
                                .getDimensionPixelSize(R.dimen.reader_setting_top_comment_guideview_2);
                        break;
                    case 3:
                        layoutParams.rightMargin = mContext.getResources()
                                .getDimensionPixelSize(R.dimen.reader_setting_top_comment_guideview_3);
                        break;
                    case 4:
                        layoutParams.rightMargin = mContext.getResources()
                                .getDimensionPixelSize(R.dimen.reader_setting_top_comment_guideview_4);
                        break;
                }
                voiceGuideView.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void onReadingStarted() {
        checkGuideState();
        hide();
        menuPresenter.onBookChanged(readerPresenter.getBookInfo());
        reportEvent(true, "menu_cl_vote", "", "");
    }

    /**
     * 听书按钮点击
     */
    public void onListenClick() {
        checkGuideState();

        BookInfo2 bookInfo = readerPresenter.getBookInfo();
        List<Map<String, String>> catalogItems = null;
        String bookcover = "";
        if (bookInfo != null) {
            bookcover = bookInfo.getBookCover();
            catalogItems = bookInfo.getCatalogItems();
        }
        // 如果目录信息不为空
        if (catalogItems != null && !catalogItems.isEmpty()) {
            hide();
            showListenOptionDialog(bookInfo);
        } else {
            startVoiceReading();
            reportListenOptionClick(bookcover);
        }
        // 听书入口点击埋点
        reportEvent(true, "page_read_listen_entry_clk", bookcover, "");
    }

    /**
     * 加书架
     */
    private void addToShelf() {
        // Tracking is wrapped in a try block that swallows exceptions, so a failure there cannot
        // undo the bookmark or the toast.
        saveBookmark();
        updateBookmarkVisibility();
        // saveBookmark() runs first, so updateBookmarkVisibility() sees the updated state.
        ToastHelper.showLongToast("已加书架");

        try {
            String bookId = getBookId();
            BookSourceRecord.getSourceInfo(AccountUtil.getCurrentUserId(), bookId).put("book_id", getBookId());
            TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
            ctrlEvent.setPageId("page_read")
                    .setActionId("page_read_add_shelf_clk")
                    .putParam("book_id", bookId);
            TrackerManager.getInstance().track(ctrlEvent);
        } catch (Exception e) {
        }
    }

    /**
     * Reports the voice option with play_type "auto", used when the choice is made without the
     * dialog.
     */
    private void reportListenOptionClick(String bookCover) {
        TrackerManager.TrackerEvent trackEvent = new TrackerManager.CtrlEvent();
        trackEvent.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("listen_option_clk")
                .setBookId(bookCover)
                .putParam("network",
                        NetworkUtils.getNetworkType(AppContextHolder.getApplication()));
        trackEvent.putParam("read_type", mContext.getString(R.string.reader_audio_select_dialog_idst));
        trackEvent.putParam("play_type", "auto");
        TrackerManager.getInstance().track(trackEvent);
    }

    /**
     * 开始语音阅读
     */
    private void startVoiceReading() {
        // 开启语音阅读
        if (readerPresenter == null) {
            ToastHelper.showShortToast(mContext.getResources().getString(R.string.start_voice_error));
            return;
        }
        final ReadBookInfo readBookInfo = readerPresenter.getReadBookInfo();
        if (readBookInfo != null) {
            final int pageTurnMode = com.norveza.android.reader.settings2.ReadSettings.getPageTurnMode();
            // 切换成无效果模式
            readerPresenter.setPageTurningModeWithAnim(PageTurningMode.MODE_NO_EFFECT, false);
            if (pageTurnMode == PageTurningMode.MODE_SCROLL.ordinal()) {
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startListenPlayback(readerPresenter, NorvezaSettingView.this, readBookInfo);
                    }
                }, 200);
            } else {
                startListenPlayback(readerPresenter, NorvezaSettingView.this, readBookInfo);
            }
        } else {
            ToastHelper.showShortToast(mContext.getResources().getString(R.string.start_voice_error));
        }
    }

    /**
     * Marks voice as playing and resolves the service class asynchronously. If the book is not
     * already on that service, it rebuilds the book info from the saved progress, defaulting to
     * offset type 1 and offset 0 when there is none, and binds the voice service. Otherwise it
     * just hides the menu.
     */
    private static void startListenPlayback(final ReaderPageController readerPresenter,
                                            final NorvezaSettingView settingView,
                                            final ReadBookInfo readBookInfo) {
        if (readerPresenter != null && readBookInfo != null && settingView != null) {
            VoiceStateManager.getInstance().setPlaying(true);
            ServiceManager.getService(ListenBookController.class).getServiceClass(0, new ListenBookController.ServiceClassCallback() {
                @Override
                public void onServiceResolved(Class<? extends Service> paramClass) {
                    if (!VoiceServiceManager.getInstance().isSameService(readBookInfo.getBookId(), paramClass)) {
                        readerPresenter.notifyPageChanged();
                        BookProgressData progressData = readBookInfo.getProgressData();
                        int offsetType = 1;
                        int offset = 0;
                        if (progressData != null) {
                            offsetType = progressData.getOffsetType();
                            offset = progressData.getOffset();
                        }
                        ReadBookInfo bookInfo = BookOpener.buildReadBookInfo(settingView.getContext(), BookInfoAdapter.adapt(readBookInfo),
                                readBookInfo.getUserId(),
                                String.valueOf(readBookInfo.getFileFormat()), offsetType, offset);
                        int[] screenSize = readerPresenter.getPageSize();
                        TtsReaderDataProvider dataProvider =
                                new TtsReaderDataProvider(bookInfo, screenSize[0], screenSize[1]);
                        VoiceServiceManager.getInstance().bindVoiceService(AppContextHolder.getApplication(),
                                bookInfo.getBookId(), paramClass, dataProvider);
                    } else {
                        settingView.hide();
                        readerPresenter.hideSettingView();
                    }
                }
            });
        }
    }

    /**
     * 显示听书选择对话框
     */
    private void showListenOptionDialog(BookInfo2 book) {
        // The cover id is used as the book id in events, and it is empty without a presenter or
        // book info.
        String cbookId = (readerPresenter == null || readerPresenter.getBookInfo() == null) ?
                "" : readerPresenter.getBookInfo().getBookCover();
        // 显示听书选择Dialog
        final String bookId = cbookId;
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_read_audio_select_layout, null);
        final Dialog dialog = new SqAlertDialog.Builder(getContext())
                .setTitleViewVisible(false)
                .setContentView2(contentView)
                .show2();
        // 有目录项且开启showTTSOnline时显示在线TTS选项，否则不显示
        View tts_online = contentView.findViewById(R.id.audio_tts_online);
        // The online TTS option shows only when catalog items exist and the "showTTSOnline"
        // config, which defaults to true, is on. Choosing it dismisses the dialog and refreshes
        // the page.
        if (book.getCatalogItems() != null
                && book.getCatalogItems().size() > 0
                && com.norveza.support.appconfig.AppConfig.getBoolean("showTTSOnline", true)) {
            tts_online.setVisibility(VISIBLE);
            tts_online.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    readerPresenter.refreshPage();
                    reportEvent(true, "listen_option_clk", bookId,
                            mContext.getString(R.string.reader_audio_select_dialog_tts));
                }
            });
        } else {
            tts_online.setVisibility(GONE);
        }
        // The voice option dismisses the dialog and starts voice reading through the same path as
        // the direct listen click.
        contentView.findViewById(R.id.voice_idst).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startVoiceReading();
                reportEvent(true, "listen_option_clk", bookId,
                        mContext.getString(R.string.reader_audio_select_dialog_idst));
            }
        });

        // The dialog's exposure is reported once, when it is built.
        reportEvent(false, "page_read_listen_option_expo", bookId, "");
    }

    @Override
    public void onReadingStopped() {
        // Requires the context to be an Activity, because of the cast; the bookshelf tab of the
        // main screen opens.
        checkGuideState();
        MainActivity.startWithTab((Activity) mContext, "tag_bookshelf");
    }

    @Override
    public void onReadingPaused() {
        // Acts only when book info and a non-empty list exist. A book without auto-buy gets a
        // toast and no download; otherwise the batch download starts with that list.
        BookInfo2 bookInfo = readerPresenter.getBookInfo();
        final List bookmarkList = readerPresenter.getBookmarkList();
        if (bookInfo != null && bookmarkList != null && !bookmarkList.isEmpty()) {
            if (!bookInfo.isAutoBuy()) {
                String string = getResources().getString(R.string.book_cannot_download_tip);
                ToastHelper.showLongToast(string);
                return;
            }
            if (readerPresenter.getBookmarkList() == null || readerPresenter.getBookmarkList().isEmpty()) {
                ToastHelper.showShortToast(mContext.getResources().getString(R.string.catalog_is_loading));
            } else {
                DownloadBatchUtils.downloadBatchWithStats(getContext(), bookInfo, readerPresenter.getBookmarkList());
            }
        }
    }

    @Override
    public void onReadingFinished() {
        // Reopens the reader for the same cover with the flag set, then hides the menu; a
        // non-Activity context does nothing.
        if (mContext instanceof Activity) {
            ReadFromCoverLauncher.openReaderWithFlag((Activity) mContext,
                    readerPresenter.getBookInfo().getBookCover(), null, true);
            hide();
        }
    }

    @Override
    public void onReadingResumed() {
    }

    public void saveBookmark() {
        // Delegates to the presenter. addToShelf calls this before reading the bookmarked state
        // again.
        readerPresenter.saveBookmark();
    }

    public boolean isBookmarked() {
        return readerPresenter.isBookmarked();
    }

    @Override
    public boolean isAllChaptersDownloaded() {
        return readerPresenter.isAllChaptersDownloaded();
    }

    @Override
    public String getBookId() {
        // The cover id serves as the book id, and it is empty when there is no book info; the
        // presenter itself must be bound.
        if (readerPresenter.getBookInfo() == null) {
            return "";
        }
        return readerPresenter.getBookInfo().getBookCover();
    }

    @Override
    public String getReadPosition() {
        if (readerPresenter == null) {
            return "";
        }
        return readerPresenter.getReadPosition();
    }

    public void setTopMargin(int topMargin) {
        // The top margin is set by hand only below API 21, and an unchanged margin skips the
        // layout pass.
        if (!AndroidVersion.isSdkAtLeast21()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            if (topMargin != layoutParams.topMargin) {
                layoutParams.topMargin = topMargin;
                topView.setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * Called from hide() after the exit animations start and the delayed dismiss is queued.
     */
    public void setCloseListener(SettingView.CloseListener listener) {
        this.closeListener = listener;
    }

    public void setSettingTouchListener(SettingView.ChangeListener listener) {
        this.touchListener = listener;
    }

    public void setShowListener(SettingView.ShowListener listener) {
        showListener = listener;
    }

    public void setDownloadStatus(CatalogBottomBarStatus status) {
        downloadStatus = status;
    }

    /**
     * When shown, back hides the menu and is consumed. On the HOME layer with the navigation bar
     * blocking, it returns false so back passes on, and the menu stays.
     */
    public boolean onBackPressed() {
        if (isShown()) {
            if (currentLayer == SettingView.Layer.HOME && isNavBarBlocking()) {
                return false;
            }
            hide();
            return true;
        }

        // With the menu hidden, back while auto turn runs opens the chapter and is consumed.
        if (readerPresenter != null && readerPresenter.isAutoTurn()) {
            readerPresenter.stopAutoTurning();
            return true;
        }
        return false;
    }

    /**
     * Blocking means the navigation bar is shown, the full-screen setting is off and the presenter
     * is in full screen; without a presenter or settings it is false.
     */
    private boolean isNavBarBlocking() {
        if (readerPresenter == null) {
            return false;
        }
        if (!readerPresenter.isNavBarShown()) {
            return false;
        }
        ReadSettings settings = readerPresenter.getPageFactory();
        return settings != null && !settings.isFullScreenSetting() && settings.isFullScreen();
    }

    /**
     * The auto-scroll layer is inflated even when auto turn is off. The speed is raised, and true
     * returned, only while auto turn runs.
     */
    public boolean tryAutoScrollFaster() {
        ensureAutoScrollView();
        if (autoScrollView != null && readerPresenter != null && readerPresenter.isAutoTurn()) {
            autoScrollView.syncSpeedUp();
            return true;
        }
        return false;
    }

    /**
     * Same rule as tryAutoScrollFaster, lowering the speed instead.
     */
    public boolean tryAutoScrollSlower() {
        ensureAutoScrollView();
        if (autoScrollView != null && readerPresenter != null && readerPresenter.isAutoTurn()) {
            autoScrollView.syncSpeedDown();
            return true;
        }
        return false;
    }

    private class AudioActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Mirrors the voice-service callbacks for the same three audio actions and ignores any
            // other action.
            switch (intent.getAction()) {
                case "com.norveza.controller.audio.action.PLAY":
                    audioFloatIcon.startAnimation(listenIconRotateAnim);
                    audioFloatPause.setImageResource(R.drawable.audio_float_pause);
                    audioFloatPause.setTag(R.drawable.audio_float_pause);
                    break;
                case "com.norveza.controller.audio.action.PAUSE":
                    audioFloatIcon.clearAnimation();
                    audioFloatPause.setImageResource(R.drawable.audio_float_play);
                    audioFloatPause.setTag(R.drawable.audio_float_play);
                    break;
                case "com.norveza.controller.audio.action.CLOSE":
                    audioFloatIcon.clearAnimation();
                    hideAudioFloatAnimated();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The top bar is always refreshed, but the full status is reapplied only while the bar is on
     * screen.
     */
    public void refreshTopMenu() {
        if (topView != null) {
            topView.refreshTopBar();
            // 若页面已展示，刷新相关信息
            if (topView.isShown()) {
                applyStatus(getSettingViewStatus());
            }
        }
    }

    /**
     * Skin changes only update the night mask here; the day/night entry is updated by
     * switchDayNight's callbacks.
     */
    @Override
    public void onThemeUpdate() {
        updateNightMask();
    }

    /**
     * A progress of -3 takes the failure path: it re-enables the download item, refreshes its
     * state and shows a centered toast. Any other value is passed to the top bar with its percent.
     */
    public void onDownloadProgress(int progress, int percent) {
        if (progress == -3) {
            topView.setDownloadMenuEnable(true);
            topView.refreshDownloadState();
            ToastHelper.showLongToastCentered("书籍下载失败，请重新下载");
        } else {
            if (topView != null) {
                topView.updateDownloadProgress(progress, percent);
            }
        }
    }

    /**
     * 听书浮标页面发生事件后的TTS事件上报
     *
     * @param actionId 行为id
     * @param bookCover bookcover
     */
    private void reportTtsEvent(String actionId, String bookCover) {
        // Events with an empty action id are dropped. Each event carries the float's audio type
        // and the current network type.
        if (TextUtils.isEmpty(actionId)) {
            return;
        }
        TrackerManager.TrackerEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId("page_tts_listen")
                .setSpmCnt(TrackerIds.TTS_LISTEN_PAGE)
                .setActionId(actionId)
                .setBookId(bookCover)
                .putParam("bizType", ListenBookFloatManager.getInstance().getAudioType())
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()));
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * 汇报页面事件点击事件
     *
     * @param isCtrlEvent
     * @param actionId
     * @param bookCover
     * @param readType
     */
    private void reportEvent(boolean isCtrlEvent, String actionId, String bookCover, String readType) {
        // isCtrlEvent picks a click event over an exposure event, and read_type is added only when
        // non-empty.
        if (TextUtils.isEmpty(actionId)) {
            return;
        }
        TrackerManager.TrackerEvent trackEvent = null;
        if (isCtrlEvent) {
            trackEvent = new TrackerManager.CtrlEvent();
        } else {
            trackEvent = new TrackerManager.ExposeEvent();
        }
        trackEvent.setPageId("page_read")
                .setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId(actionId)
                .setBookId(bookCover)
                .putParam("network",
                        NetworkUtils.getNetworkType(AppContextHolder.getApplication()));
        if (!TextUtils.isEmpty(readType)) {
            trackEvent.putParam("read_type", readType);
        }
        TrackerManager.getInstance().track(trackEvent);
    }

    @Override
    public void onSeekBarChanged(SeekBarEvent seekBarEvent) {
        // Changes set in code, such as setProgress in applyStatus, are ignored, so only user drags
        // update the tips and send tracking.
        if (!seekBarEvent.fromUser) {
            return;
        }
        if (seekBarEvent.seekBar.getId() == R.id.y4_view_menu_bottom_seekbar_jumpChapter) {
            updateSeekProgress(jumpSeekBar.getPercent());
            TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
            event.setPageId("page_read")
                    .setActionId("menu_cl_progress_adjust")
                    .prepare();
            TrackerManager.getInstance().track(event);
        }
    }

    /**
     * Records the starting position when a drag begins and enables undo. When the seek bar
     * controls the chapter this is the chapter page index; otherwise it is the page turning mode
     * value.
     */
    @Override
    public void onProgressStart(IndicatorSeekBar seekBar) {
        // Chapter mode records the in-chapter page index and clears the saved page index; catalog
        // mode records the catalog index and clears the saved chapter index. Either way undo is
        // enabled and the tips are shown for the current thumb position.
        if (seekBar.getId() == R.id.y4_view_menu_bottom_seekbar_jumpChapter) {
            if (getReaderSettings() != null && getReaderSettings().isSeekbarControlChapter()) {
                if (null != readerPresenter.getBookInfo() && null != readerPresenter.getBookInfo().getCurrentChapter()) {
                    targetChapterIndex = readerPresenter.getPageIndex();
                }
                savedPageIndex = -1;
            } else {
                targetPageIndex = readerPresenter.getCatalogIndex();
                savedChapterIndex = -1;
            }
            progressJumpBack.setEnabled(true);
            progressJumpBack.setOnClickListener(this);
            updateSeekProgress(jumpSeekBar.getPercent());

            if (titleHeadGuideView.isShown()) {
                titleHeadGuideView.setVisibility(GONE);
            }

        }
        // The voice guide is cleared for any seek bar whose drag starts, including the brightness
        // bar, which shares this listener.
        checkGuideState();
    }

    @Override
    public void onProgressStop(IndicatorSeekBar seekBar) {
        // Chapter mode maps the bar to a page, e.g. 10 pages at 0.35 gives 3, clamped to the last
        // page. It saves the start page for undo and jumps only when the page differs and the
        // chapter has more than one page.
        if (seekBar.getId() == R.id.y4_view_menu_bottom_seekbar_jumpChapter) {
            if (getReaderSettings() != null && getReaderSettings().isSeekbarControlChapter()) {
                int pageCount = readerPresenter.getChapterPageCount();
                int chapterIndex = (int) (pageCount * jumpSeekBar.getPercent());
                if (chapterIndex >= pageCount) {
                    chapterIndex = pageCount - 1;
                }
                if (savedChapterIndex != targetChapterIndex) {
                    savedChapterIndex = targetChapterIndex;
                }
                if (targetChapterIndex != chapterIndex && pageCount > 1) {
                    readerPresenter.jumpToPage(chapterIndex);
                    targetChapterIndex = chapterIndex;
                }
                // When the drag ends on its starting page, the undo state is cleared.
                finishChapterIfSame();
            } else {
                int chapterIndex = readerPresenter.getCatalogIndexAt(jumpSeekBar.getPercent());
                // The assignment saves the drag's starting catalog index for undo before the
                // comparison. The jump runs only when the bar now maps to a different chapter, and
                // the index it returns becomes the new target.
                if ((savedPageIndex = targetPageIndex) != chapterIndex) {
                    targetPageIndex = readerPresenter.jumpToCatalogAt(jumpSeekBar.getPercent());
                }
                finishProgressIfSame();
            }
        }
    }

    /**
     * 菜单手势监听类
     */
    private class MenuGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            scrolling = false;
            pendingTap = true;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (pendingTap && !scrolling) {
                scrolling = true;
                onScrollMenu(distanceX, distanceY);
                pendingTap = false;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (pendingTap) {
                onTapMenu();

                pendingTap = false;
            }
            return super.onSingleTapConfirmed(e);

        }
    }

    /**
     * Both flags are written only by MenuGestureListener and are reset on every down event.
     */
    private boolean scrolling = false;

    private boolean pendingTap = false;

    /**
     * The first scroll distance goes to the presenter, then the menu closes as for a tap.
     */
    private void onScrollMenu(float distanceX, float distanceY) {
        if (null != readerPresenter) {
            readerPresenter.onTouchPosition(distanceX, distanceY);
        }
        onTapMenu();
    }

    private void onTapMenu() {
        // When auto turn runs and in night mode, the system bars are brought back before the menu
        // hides.
        if (readerPresenter.isAutoTurn() && readerPresenter.isNightMode()) {
            readerPresenter.setSystemBarVisible(true);
        }
        // The menu hides first, then the presenter's menu bar is hidden as well.
        hide();
        if (null != readerPresenter) {
            readerPresenter.hideMenuBar();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //能否分发点击事件
        if (super.dispatchTouchEvent(ev)) {
            if (touchListener != null) touchListener.onSettingChanged();
            return true;
        } else if (this.isShown()) {
            if (touchListener != null) {
                touchListener.onSettingChanged();
            }
            return gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns this view itself as the menu's root view.
     */
    public View getView() {
        return this;
    }
}

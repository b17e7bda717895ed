/*
 * Builds the listen-book player screen from a layout and sends user actions to a
 * ListenBookController, while playback code drives the screen back through the PlayerController
 * methods. setListenBookInfo fills the cover, chapter, speaker, speed and catalog labels from one
 * ListenBookInfo, and the speed and speaker callbacks later write changes back into that object. A
 * rotation animator, created lazily by showLoading, also serves as the loading flag, and ending it
 * restores the play icon. When a PlayerStateListener is set, it is told about actions after the
 * controller call. setPlayerActionListener is expected before setUtActionListener and before
 * showLoading.
 */
package com.norveza.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravadex.android.audio.aidl.EmptySpeakerDownloadListener;
import com.bravadex.android.audio.bean.SpeakerInfo;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.ListenBookController;
import com.norveza.PlayerStateListener;
import com.norveza.TimeFormatter;
import com.norveza.android.ui.NorvezaNetImageView;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bean.ListenBookInfo;
import com.norveza.catalog.ListenBookCatalogDialog;
import com.norveza.controller.listen_book.R;
import com.norveza.speaker.ChangeSpeakerDialog;
import com.norveza.speaker.OnSpeakerChangedListener;
import com.norveza.speaker.OnSpeakerDownloadListener;
import com.norveza.speed.OnVoiceSpeedChangedListener;
import com.norveza.speed.SpeedChangeDialog;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.timing.VoiceTimingDialog;

import java.util.List;

public class PlayerView extends FrameLayout implements View.OnClickListener,
        OnSpeakerChangedListener, TrackableSeekBar.ThumbBoundChangeListener, PlayerController {

    /**
     * Seek jump length in milliseconds: 15000 is 15 seconds. It is static, so every PlayerView
     * shares one value.
     */
    public static int seekStepMs = 15000;
    private View backContainer;
    private ImageView backButton;
    private NorvezaNetImageView coverImage;
    private TextView chapterNameText;
    private View progressLayout;
    private TrackableSeekBar seekBar;
    private TextView seekTimeText;
    private ImageView backwardButton;
    private ImageView forwardButton;
    private ImageView timeButton;
    private TextView timeText;
    private ImageView preButton;
    private ImageView playStateButton;
    private ImageView loadingImage;
    private ImageView nextButton;
    private ImageView categoryButton;
    private TextView catalogText;
    private TextView speedText;
    private TextView addBookmarkText;
    private TextView readTextButton;
    private View changeSpeakerLayout;
    private TextView speakerNameText;
    /**
     * Set by setListenBookInfo. The speed and speaker callbacks write new values back into this
     * object, so dialogs opened later start from them.
     */
    private ListenBookInfo listenBookInfo;
    /**
     * Created lazily by showLoading. While it is null, isLoading returns false and the loading
     * branch of setPlayState does nothing.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Null until setPlayerActionListener runs, so the timing button and timer updates do nothing
     * before then.
     */
    private VoiceTimingDialog voiceTimingDialog;
    private ListenBookController playerActionListener;
    private PlayerStateListener utActionListener;
    private Context mContext;
    /**
     * Reused by getMillTimeStr to build the timer text. It is created in initData, and only when
     * book info is non-null.
     */
    private StringBuilder mTimeStringBuilder;
    private View nightMask;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and clicks are bound before any
     * setter can run.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(context);
        ActivityLifecycleRegistrar.registerActivityLifecycleCallbacks();
    }

    public void setPlayerActionListener(ListenBookController listener) {
        // A null listener is ignored and the previous one is kept.
        if (listener == null) {
            return;
        }
        this.playerActionListener = listener;
        // Each call builds a new timing dialog bound to the timing icon and text. That dialog
        // receives the state listener only if setUtActionListener is called afterwards.
        voiceTimingDialog = new VoiceTimingDialog(mContext, listener,
                timeButton, timeText);
    }

    public void setUtActionListener(PlayerStateListener listener) {
        this.utActionListener = listener;
        // The listener reaches the timing dialog only if the dialog already exists, which happens
        // after setPlayerActionListener.
        if (voiceTimingDialog != null) {
            voiceTimingDialog.setUTActionListener(listener);
        }
    }

    public void onDestroy() {
        // Android's cancel() also fires onAnimationEnd, so the spinner is hidden and the play icon
        // reset.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        if (voiceTimingDialog != null) {
            // Dropping the dialog makes later onTimeRun and setTimeRunIndex calls return early.
            voiceTimingDialog.dismiss();
            voiceTimingDialog = null;
        }
    }

    private void initView(Context context) {
        // Inflating with this view as the parent attaches the layout's children directly under
        // this FrameLayout, so the lookups below resolve inside it.
        View root = LayoutInflater.from(context).inflate(
                R.layout.listen_book_play_view, this);
        backContainer = root.findViewById(R.id.listen_page_back_content);
        backButton = (ImageView) root.findViewById(R.id.listen_page_back);
        coverImage = (NorvezaNetImageView) root.findViewById(R.id.listen_book_cover);
        chapterNameText = (TextView) root.findViewById(R.id.listen_chapter_name);
        progressLayout = root.findViewById(R.id.play_progress_layout);
        seekBar = (TrackableSeekBar) root.findViewById(R.id.play_seek);
        seekTimeText = (TextView) root.findViewById(R.id.play_seek_time);
        backwardButton = (ImageView) root.findViewById(R.id.play_backward);
        forwardButton = (ImageView) root.findViewById(R.id.play_forward);
        timeButton = (ImageView) root.findViewById(R.id.play_time);
        timeText = (TextView) root.findViewById(R.id.play_time_text);
        preButton = (ImageView) root.findViewById(R.id.play_pre);
        playStateButton = (ImageView) root.findViewById(R.id.play_state);
        loadingImage = (ImageView) findViewById(R.id.play_loading);
        nextButton = (ImageView) root.findViewById(R.id.play_next);
        categoryButton = (ImageView) root.findViewById(R.id.play_view_category);
        catalogText = (TextView) root.findViewById(R.id.play_view_category_text);
        speedText = (TextView) root.findViewById(R.id.listen_view_speed_btn);
        addBookmarkText = (TextView) root.findViewById(R.id.listen_view_add_btn);
        readTextButton = (TextView) root.findViewById(R.id.listen_view_text_btn);
        changeSpeakerLayout = root.findViewById(R.id.listen_change_speaker_layout);
        speakerNameText = (TextView) root.findViewById(R.id.listen_speaker_text);
        nightMask = root.findViewById(R.id.listen_night_mask);
        bindClickListeners();
    }

    private void initLoadingAnimator() {
        // Turns the spinner from 0 to 360 degrees every 2000 ms, linearly and restarting forever:
        // a steady 180 degrees per second until it is ended or cancelled.
        rotationAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation",
                0f, 360f);
        rotationAnimator.setDuration(2000);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                loadingImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Runs after end() from onStateChanged and also after cancel(). It hides the
                // spinner and puts the play icon back.
                loadingImage.setVisibility(View.INVISIBLE);
                playStateButton
                        .setImageResource(R.drawable.listen_play_action_selector);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        timeText.setOnClickListener(this);
        preButton.setOnClickListener(this);
        playStateButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        categoryButton.setOnClickListener(this);
        catalogText.setOnClickListener(this);
        speedText.setOnClickListener(this);
        addBookmarkText.setOnClickListener(this);
        readTextButton.setOnClickListener(this);
        changeSpeakerLayout.setOnClickListener(this);
        seekBar.setThumbBoundChangeListener(this);
        // Seek events go straight to the controller. onProgressChanged forwards every change,
        // including changes set from code, because fromUser is not checked.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playerActionListener != null) {
                    playerActionListener.onStopTrack();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (playerActionListener != null) {
                    playerActionListener.onStartTrack();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (playerActionListener != null) {
                    playerActionListener.trackProgress(progress);
                }
            }
        });
    }

    public void setBackBtnVisible(boolean visible) {
        // GONE, unlike INVISIBLE, also frees the space the back area took in the layout.
        backContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSupportProgress(boolean supportProgress) {
        progressLayout.setVisibility(supportProgress ? View.VISIBLE
                : View.GONE);
    }

    public void setListenBookInfo(ListenBookInfo data) {
        this.listenBookInfo = data;
        initData();
    }

    /**
     * Runs on every setListenBookInfo call. A null argument leaves all labels as they were.
     */
    private void initData() {
        if (listenBookInfo != null) {
            mTimeStringBuilder = new StringBuilder();
            catalogText.setText(getContext().getString(
                    R.string.listen_book_view_catalog,
                    listenBookInfo.getTotalChapter()));
            // 6 dp is converted to pixels for the current screen density before the corners are
            // rounded.
            coverImage.setRoundCorners(
                    true,
                    DisplayUtils.dip2px(AppContextHolder.getApplication(),
                            6.0f));
            coverImage.setImageUrl(listenBookInfo.getCoverUrl());
            chapterNameText.setText(listenBookInfo.getChapterName());
            List<SpeakerInfo> speakerList = listenBookInfo.getSpeakerList();
            // The speaker label changes only when an entry's id equals the current speaker id.
            // With no match, or with an empty or null list, it keeps its previous text.
            if (speakerList != null && speakerList.size() > 0) {
                for (SpeakerInfo info : speakerList) {
                    if (TextUtils.equals(listenBookInfo.getCurrentSpeakerId(),
                            info.getSpeakerId())) {
                        speakerNameText.setText(info.getSpeakerName());
                        break;
                    }
                }
            }
            // The label shows speed times speedFactor; 1.0 with a factor of 1.5 shows "1.5", as
            // the dialog callback below shows its shown speed.
            speedText.setText(getContext().getString(
                    R.string.listen_book_text_speed,
                    String.valueOf(listenBookInfo.getSpeed() * listenBookInfo.getSpeedFactor())));
        }
    }

    @Override
    public void setMiddleTitle(String text) {
        // Null or empty text keeps the current chapter name instead of blanking it.
        if (TextUtils.isEmpty(text))
            return;
        chapterNameText.setText(text);
    }

    @Override
    public int getSeekBarMax() {
        return seekBar.getMax();
    }

    @Override
    public int getSeekBarProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void setSecondaryProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    @Override
    public void onPlayCompleted() {

    }

    @Override
    public void setProgress(int progress) {

    }

    private void showSpeedDialog() {
        // Needs both book info and speed support. Otherwise only a toast appears and no dialog
        // opens.
        if (listenBookInfo != null && listenBookInfo.isSpeedChangeSupported()) {
            SpeedChangeDialog dialog = new SpeedChangeDialog(mContext,
                    listenBookInfo.getSpeedConfig(), listenBookInfo.getSpeed(),
                    listenBookInfo.getBookId());
            dialog.setOnSpeedChangedListener(new OnVoiceSpeedChangedListener() {
                @Override
                public void onSpeedChanged(float speed, float nativeSpeed) {
                    if (playerActionListener != null) {
                        playerActionListener.changeAudioSpeed(nativeSpeed);
                        speedText.setText(getContext().getString(
                                R.string.listen_book_text_speed,
                                String.valueOf(speed)));
                        listenBookInfo.setSpeed(Float.valueOf(nativeSpeed));
                        if (utActionListener != null) {
                            utActionListener.setSpeed(nativeSpeed);
                        }
                    }
                }
            });
            dialog.show();
        } else {
            ToastHelper.showShortToast("该设备不支持切换语速");
        }
    }

    private void showSpeakerDialog() {
        // This view is passed as the speaker listener, so a choice in the dialog comes back to
        // onSpeakerChanged or downloadSpeaker.
        if (listenBookInfo != null && listenBookInfo.getSpeakerList() != null) {
            ChangeSpeakerDialog dialog = new ChangeSpeakerDialog(mContext,
                    this, listenBookInfo.getSpeakerList(),
                    listenBookInfo.getCurrentSpeakerId(), listenBookInfo.getBookId());
            dialog.show();
        }
    }

    private void showCatalogDialog() {
        // Opens only when the catalog is non-empty. The dialog receives the controller directly,
        // even if it is null.
        if (listenBookInfo != null && listenBookInfo.getCatalogList() != null && listenBookInfo.getCatalogList().size() > 0) {
            ListenBookCatalogDialog dialog = new ListenBookCatalogDialog(
                    mContext, playerActionListener, listenBookInfo.getBookName(),listenBookInfo.getCatalogList());
            dialog.show();
        }
    }

    private void showTimingDialog() {
        if (null != voiceTimingDialog) {
            voiceTimingDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Each controller action below runs only when a controller is set and
        // ClickUtils.isFastClick() returns true. The state listener, if set, is told after the
        // controller call.
        if (view.getId() == R.id.listen_page_back) {
            if (playerActionListener != null && ClickUtils.isFastClick()) {
                playerActionListener.onClickBack();
            }
        } else if (view.getId() == R.id.play_backward) {
        } else if (view.getId() == R.id.play_forward) {
        } else if (view.getId() == R.id.play_time
                || view.getId() == R.id.play_time_text) {
            showTimingDialog();
        } else if (view.getId() == R.id.play_pre) {
            if (playerActionListener != null && ClickUtils.isFastClick()) {
                playerActionListener.onPreChapter();
                if (utActionListener != null) {
                    utActionListener.onPlayPause();
                }
            }
        } else if (view.getId() == R.id.play_state) {
            if (playerActionListener != null && ClickUtils.isFastClick()) {
                playerActionListener.switchPlayState();
                if (utActionListener != null) {
                    utActionListener.onPlayStop();
                }
            }
        } else if (view.getId() == R.id.play_next) {
            if (playerActionListener != null && ClickUtils.isFastClick()) {
                playerActionListener.onNextChapter();
                if (utActionListener != null) {
                    utActionListener.onPlayStart();
                }
            }
        } else if (view.getId() == R.id.play_view_category
                || view.getId() == R.id.play_view_category_text) {
            showCatalogDialog();
        } else if (view.getId() == R.id.listen_view_speed_btn) {
            showSpeedDialog();
        } else if (view.getId() == R.id.listen_view_add_btn) {
            // The toast and the greyed-out state follow right after the request, without waiting
            // for a result. setAddBookMarkInfoState(true) also removes this button's click
            // listener.
            if (playerActionListener != null && ClickUtils.isFastClick()) {
                playerActionListener.addBookMarkInfo();
                ToastHelper.showShortToast("已将有声书加入书架");
                setAddBookMarkInfoState(true);
            }
        } else if (view.getId() == R.id.listen_view_text_btn) {
            // Also needs book info, because the whole object is handed to the reader page.
            if (playerActionListener != null && listenBookInfo != null && ClickUtils.isFastClick()) {
                playerActionListener.gotoReaderPage(listenBookInfo);
                if (utActionListener != null) {
                    utActionListener.onPlayResume();
                }
            }
        } else if (view.getId() == R.id.listen_change_speaker_layout) {
            showSpeakerDialog();
        }
    }

    @Override
    public void setPlayState(int mPlayState) {
        // States 0 and 1 use the same selector drawable and differ only in selected state, which
        // chooses the image the selector shows. Any other value starts the spinner if it exists
        // and is not already running.
        switch (mPlayState) {
            case 0:
                playStateButton.setImageResource(R.drawable.listen_play_action_selector);
                playStateButton.setSelected(true);
                break;
            case 1:
                playStateButton
                        .setImageResource(R.drawable.listen_play_action_selector);
                playStateButton.setSelected(false);
                break;
            default:
                if (!isLoading()) {
                    if (rotationAnimator != null) {
                        loadingImage.setVisibility(View.VISIBLE);
                        rotationAnimator.start();
                    }
                }
                break;
        }
    }

    @Override
    public void onTimeRun(int totalSecondRun, int timeIndex) {
        // Ignored until the timing dialog exists.
        if (voiceTimingDialog == null) {
            return;
        }
        // Zero seconds left resets to the default icon and title, and passes the same -1 reset
        // that setTimeRunIndex uses.
        if (totalSecondRun == 0) {
            timeButton.setImageResource(R.drawable.listen_timing_icon);
            timeText.setText(getContext().getString(
                    R.string.listen_book_timing_title));
            voiceTimingDialog.setTimeRun(-1);
        } else {
            timeButton.setImageResource(R.drawable.listen_timing_open_icon);
            // Seconds become milliseconds as a long, so large counts cannot overflow int.
            // getMillTimeStr divides back to seconds and needs mTimeStringBuilder from initData.
            timeText.setText(getMillTimeStr(totalSecondRun * 1000L));
            voiceTimingDialog.setTimeRun(timeIndex);
        }
    }

    @Override
    public void showLoading() {
        // The first call creates the animator. Later calls reuse it and start it only if it is not
        // running, so repeated calls do not restart the turn.
        if (rotationAnimator == null) {
            initLoadingAnimator();
        }
        loadingImage.setVisibility(View.VISIBLE);
        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
        // Reads the controller directly, so one must be set first. Selected means a previous or
        // next chapter exists.
        preButton.setSelected(!playerActionListener.isFirstChapter());
        nextButton.setSelected(!playerActionListener.isLastChapter());
    }

    // 让进度时间文字跟随滑块位置移动
    @Override
    public void onChanged(int x) {
        // With bar width 600, text width 100 and thumb x 300, the ratio 0.5 gives an offset of
        // (600 - 100) * 0.5 = 250. The text's travel is therefore capped at the bar width minus
        // its own width.
        float seekRatio = (float) x / (float) seekBar.getWidth();
        float offsetX = (seekBar.getWidth() - seekTimeText.getWidth())
                * seekRatio;
        seekTimeText.setTranslationX(offsetX);
    }

    @Override
    public void onStateChanged(int playState) {
        // Any state other than 3 ends the spinner, and its end callback restores the play icon.
        // State 3 leaves it spinning. The chapter buttons are refreshed in every case.
        if (playState != 3) {
            if (rotationAnimator != null) {
                rotationAnimator.end();
            }
        }
        refreshPlayerState(playState);
    }

    private void refreshPlayerState(int newState) {
        refreshChapterButtons();
    }

    @Override
    public boolean isLoading() {
        // The running animator itself is the loading flag; no separate field is kept.
        return rotationAnimator != null ? rotationAnimator.isRunning() : false;
    }

    public void setAddBookMarkInfoState(boolean isBookMark) {
        // Only true changes anything: the button switches to the added label, grey colour and
        // outline, and its click listener is removed so it cannot fire again. False leaves the
        // button as it is.
        if (isBookMark) {
            addBookmarkText.setText(getContext().getString(
                    R.string.listen_book_has_add_book_mark));
            addBookmarkText.setTextColor(Color.parseColor("#FFAEAEAE"));
            addBookmarkText
                    .setBackgroundResource(R.drawable.listen_capsule_light_grey_line_shape);
            addBookmarkText.setOnClickListener(null);
        }
    }

    public void setNightMaskState(boolean isNightMode) {
        nightMask.setVisibility(isNightMode ? View.VISIBLE : View.GONE);
    }

    public void refreshChapterButtons() {
        // Selected means a previous or next chapter exists. With no controller, the buttons keep
        // their current state.
        if (playerActionListener == null)
            return;
        preButton.setSelected(!playerActionListener.isFirstChapter());
        nextButton.setSelected(!playerActionListener.isLastChapter());
    }

    public void updateCatalogText() {
        // Shows the same catalog text as initData, so the chapter count can be refreshed on its
        // own.
        if (listenBookInfo != null) {
            catalogText.setText(getContext().getString(
                    R.string.listen_book_view_catalog,
                    listenBookInfo.getTotalChapter()));
        }
    }

    @Override
    public void onSpeakerSelected(String newSpeaker, String speakerName) {

    }

    @Override
    public void onSpeakerChanged(String newSpeaker, String speakerName) {
        if (playerActionListener != null && listenBookInfo != null) {
            // A switch needs either offline availability or a network connection. Otherwise a
            // network error toast appears, and the label and stored speaker stay unchanged.
            boolean available = listenBookInfo.isOfflineAvailable() || NetworkUtils.isNetworkConnected();
            if (!available) {
                ToastHelper.showShortToast(getContext().getString(R.string.net_error));
                return;
            }
            // The controller switches first, then the label and the stored id update, so the next
            // speaker dialog opens with the new speaker as current.
            playerActionListener.changeAudioSpeaker(newSpeaker);
            speakerNameText.setText(speakerName);
            listenBookInfo.setCurrentSpeakerId(newSpeaker);
            if (utActionListener != null) {
                utActionListener.onBookChanged(newSpeaker, speakerName);
            }
        }
    }

    @Override
    public void downloadSpeaker(SpeakerInfo speaker, final OnSpeakerDownloadListener listener) {
        // The caller's listener is wrapped in an EmptySpeakerDownloadListener subclass that
        // forwards onDownload. With no controller, no download starts and the caller's listener is
        // never called.
        if (playerActionListener != null) {
            playerActionListener.startDownloadSpeaker(speaker, new EmptySpeakerDownloadListener(){
                @Override
                public void onDownload(int progress, boolean isCompleted) throws
                        RemoteException {
                    listener.onDownload(progress, isCompleted);
                }
            });
        }
    }

    /**
     * 更新定时状态
     *
     * @param timeRun 时间index 当timeRun为-1时恢复默认定时图标和标题
     *                当timeRun为-2时显示当前章节定时
     */
    public void setTimeRunIndex(int timeRun) {
        if (voiceTimingDialog != null) {
            // The dialog is updated for every value. Only -1 and -2 also change the icon and text;
            // any other index leaves them as they are.
            voiceTimingDialog.setTimeRun(timeRun);
            switch (timeRun) {
                case -1:
                    timeButton.setImageResource(R.drawable.listen_timing_icon);
                    timeText.setText(getContext().getString(
                            R.string.listen_book_timing_title));
                    break;
                case -2:
                    timeButton
                            .setImageResource(R.drawable.listen_timing_open_icon);
                    timeText.setText(getContext().getString(
                            R.string.listen_book_cur_chapter));
                default:
                    break;
            }
        }
    }

    private final String getMillTimeStr(long millisecond) {
        // Negative input gives an empty string.
        if (millisecond < 0) {
            return "";
        }
        long totalSecond = millisecond / 1000;
        // The builder is shared, so it is cleared first to keep text from an earlier call out of
        // the result.
        mTimeStringBuilder.setLength(0);
        String formatHour = TimeFormatter.getHours(totalSecond);
        String formatMinute = TimeFormatter.getMinutes(totalSecond);
        String formatSecond = TimeFormatter.getSeconds(totalSecond);
        // Under an hour the text is minutes:seconds. From an hour up, hours fold into the minutes:
        // hour "01", minute "02" and second "05" give "62:05". If parsing fails, the minute string
        // is used as it is and the hours are dropped.
        if (TextUtils.equals(formatHour, "00")) {
            return mTimeStringBuilder.append(formatMinute).append(":")
                    .append(formatSecond).toString();
        }
        try {
            int hour = Integer.parseInt(formatHour);
            int minute = Integer.parseInt(formatMinute);
            minute = hour * 60 + minute;
            formatMinute = String.valueOf(minute);
        } catch (Exception ignore) {

        }
        return mTimeStringBuilder.append(formatMinute).append(":")
                .append(formatSecond).toString();
    }
}

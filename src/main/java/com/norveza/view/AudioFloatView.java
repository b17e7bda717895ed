/*
 * Floating listen-book widget: a round cover icon that spins while audio plays, plus a play/pause
 * button and a close button. Playback state reaches it from two sources while attached, broadcasts
 * with PLAY/PAUSE/CLOSE actions and VoiceServiceManager callbacks, and both feed the
 * showPlayingState/showPausedState/showClosedState methods. Those methods keep the status string,
 * the rotation and the pause button's image and tag in step. onAttachedToWindow restores the
 * visuals from status, which setAudioStatus may set beforehand, and registers both sources;
 * onDetachedFromWindow removes them. Clicks are handed to ListenBookFloatManager and reported to
 * TrackerManager.
 */
package com.norveza.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravadex.android.audio.aidl.EmptyVoicePlaybackListener;
import com.bravadex.android.audio.VoiceServiceManager;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.controller.listen_book.R;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppConfig;

/**
 * 听书悬浮播放图标
 */
public class AudioFloatView extends FrameLayout implements View.OnClickListener {

    private String mImageUrl;
    private ImageView floatIcon, pauseView, closeView;
    private Animation rotateAnimation;
    /**
     * Holds "playing", "pause" or "close"; onAttachedToWindow reads it to rebuild the visuals, and
     * the "pause" default makes a fresh view show the play image.
     */
    private String status = "pause";
    /**
     * A single receiver instance, so the object registered on attach is the same one unregistered
     * on detach.
     */
    private ActionReceiver actionReceiver = new ActionReceiver();

    public AudioFloatView(Context context) {
        super(context);
        init(context);
    }

    public AudioFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true the layout is inflated into this FrameLayout itself, which is why
        // the findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.listen_common_audio_float_layout, this, true);
        floatIcon = findViewById(R.id.audio_float_icon);
        floatIcon.setImageResource(R.drawable.listen_book_float_default_icon);
        pauseView = findViewById(R.id.audio_float_pause);
        // The tag records the drawable id the button last showed; onClick reads it to choose the
        // tracker action.
        pauseView.setTag(R.drawable.audio_float_pause);
        closeView = findViewById(R.id.audio_float_close);
        initRotateAnimation();
        floatIcon.setOnClickListener(this);
        // The button and its surrounding container are both clickable, and onClick treats each
        // pair of ids the same way; the close button and its container work the same.
        findViewById(R.id.audio_float_pause_content).setOnClickListener(this);
        pauseView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        findViewById(R.id.audio_float_close_rl).setOnClickListener(this);
    }

    /**
     * 初始化旋转动画
     */
    private void initRotateAnimation() {
        // Loads the animation only once, however often this is called.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.listen_book_icon_rotate);
            // A 5000 ms cycle with a linear interpolator gives constant rotation speed with no
            // easing.
            rotateAnimation.setDuration(5000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // "close" matches neither branch, so the icon stays still and the button image is left as
        // inflated.
        if ("playing".equals(status)) {
            floatIcon.startAnimation(rotateAnimation);
            pauseView.setImageResource(R.drawable.audio_float_pause);
        } else if ("pause".equals(status)) {
            pauseView.setImageResource(R.drawable.audio_float_play);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norveza.controller.audio.action.PLAY");
        intentFilter.addAction("com.norveza.controller.audio.action.PAUSE");
        intentFilter.addAction("com.norveza.controller.audio.action.CLOSE");
        // Registered on every attach and paired with the unregister in onDetachedFromWindow.
        getContext().registerReceiver(actionReceiver, intentFilter);
        // Uses the same "bookAll" key that removeListener uses on detach.
        VoiceServiceManager.getInstance().addListener(mVoiceCallback, "bookAll");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        floatIcon.clearAnimation();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is caught and printed only in debug builds.
        try {
            getContext().unregisterReceiver(actionReceiver);
        } catch (IllegalArgumentException e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        VoiceServiceManager.getInstance().removeListener(mVoiceCallback, "bookAll");
    }

    public void setImageUrl(String imageUrl) {
        // A null or empty URL is ignored, so the icon keeps its current image, initially the
        // default drawable set in init.
        if (!TextUtils.isEmpty(imageUrl)) {
            mImageUrl = imageUrl;
            ImageLoader.getInstance().load(mImageUrl, new OnLoadImageListener() {
                @Override
                public void onLoadImage(Object tag, ImageLoadResult loadedImage) {
                    // A failed load leaves the current icon unchanged.
                    if (loadedImage == null || loadedImage.bitmap == null) {
                        return;
                    }
                    // The bitmap is scaled to a 48dp square, converted to pixels, and then wrapped
                    // in a circular drawable.
                    int width = DisplayUtils.dip2px(getContext(), 48);
                    Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage.bitmap, width, width, false);
                    RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(getResources(), bitmap);
                    drawable.setCircular(true);
                    floatIcon.setImageDrawable(drawable);
                }
            });
        }
    }

    public void setAudioStatus(String status) {
        // An empty value keeps the previous status; nothing is redrawn here, so the value takes
        // effect on the next attach.
        if (!TextUtils.isEmpty(status)) {
            this.status = status;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.audio_float_icon) {
            ListenBookFloatManager.getInstance().enterPage(getContext());
        } else if (id == R.id.audio_float_pause || id == R.id.audio_float_pause_content) {
            ListenBookFloatManager.getInstance().togglePlay(getContext());
            // A tag equal to the play drawable sends "window_pause_clk", and any other tag sends
            // "window_play_clk".
            if (pauseView.getTag() != null) {
                sendStatEvent(((Integer) pauseView.getTag()) == R.drawable.audio_float_play ?
                        "window_pause_clk" : "window_play_clk", ListenBookFloatManager.getInstance().getBookId());
            }
        } else if (id == R.id.audio_float_close_rl || id == R.id.audio_float_close) {
            ListenBookFloatManager.getInstance().close(getContext());
            sendStatEvent("window_exit_clk", ListenBookFloatManager.getInstance().getBookId());
        }
    }

    /**
     * Only stops the spin; the pause button's image and tag are left as they were.
     */
    private void showClosedState() {
        status = "close";
        floatIcon.clearAnimation();
    }

    /**
     * Sets status, animation, image and tag together, so onAttachedToWindow and onClick read
     * consistent values.
     */
    private void showPlayingState() {
        status = "playing";
        floatIcon.startAnimation(rotateAnimation);
        pauseView.setImageResource(R.drawable.audio_float_pause);
        pauseView.setTag(R.drawable.audio_float_pause);
    }

    private void showPausedState() {
        status = "pause";
        floatIcon.clearAnimation();
        pauseView.setImageResource(R.drawable.audio_float_play);
        pauseView.setTag(R.drawable.audio_float_play);
    }

    /**
     * The same instance is added on attach and removed on detach; a chapter load error is shown as
     * a pause.
     */
    private final EmptyVoicePlaybackListener mVoiceCallback = new EmptyVoicePlaybackListener() {
        @Override
        public void onVoicePlayStart(String bookId) throws RemoteException {
            showPlayingState();
        }

        @Override
        public void onVoicePlayPause() throws RemoteException {
            showPausedState();
        }

        @Override
        public void onVoiceChapterLoadError() throws RemoteException {
            showPausedState();
        }

        @Override
        public void onVoicePlayResume() throws RemoteException {
            showPlayingState();
        }

        @Override
        public void onVoicePlayClose(String curBookId) throws RemoteException {
            showClosedState();
            // The manager is reset with the top activity only when the activity stack has one.
            Activity activity = ActivityStack.getTopActivity();
            if (activity != null) {
                ListenBookFloatManager.getInstance().reset(activity);
            }
        }
    };

    private void sendStatEvent(String actionId, String bookId) {
        // An empty action id is dropped, so no event is tracked.
        if (TextUtils.isEmpty(actionId)) {
            return;
        }
        TrackerManager.TrackerEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_tts_listen")
                .setSpmCnt(TrackerIds.TTS_LISTEN_PAGE)
                .setActionId(actionId)
                .setBookId(bookId)
                .putParam("bizType", ListenBookFloatManager.getInstance().getAudioType())
                .putParam("network", NetworkUtils.getNetworkType(AppContextHolder.getApplication()));
        TrackerManager.getInstance().track(event);
    }

    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the three actions registered in the filter change the state; any other action
            // falls through the switch with no effect.
            switch (action) {
                case "com.norveza.controller.audio.action.PLAY":
                    showPlayingState();
                    break;
                case "com.norveza.controller.audio.action.PAUSE":
                    showPausedState();
                    break;
                case "com.norveza.controller.audio.action.CLOSE":
                    showClosedState();
                    break;
            }
        }
    }
}

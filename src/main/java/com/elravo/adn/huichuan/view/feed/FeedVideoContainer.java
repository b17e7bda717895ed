/*
 * Holds a single FeedVideoView2 at full size and ties its playback to the screen around it.
 * Setters forward to the view and do nothing until setVideoView has supplied one. Playback pauses
 * or resumes when this container's visibility changes, and the player is released when the
 * container leaves the window. The host activity's resume, pause and destroy also drive playback,
 * through a headless LifecycleFragment registered on attach. Every handler reads the videoView
 * field when it runs, so events after a setVideoView reach the new view.
 */
package com.elravo.adn.huichuan.view.feed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.adn.huichuan.api.ApiConfig;
import com.elravo.adn.huichuan.utils.log.AdLog;
import com.elravo.adn.huichuan.view.feed.life.LifecycleFragment;
import com.elravo.adn.huichuan.view.feed.life.LifecycleListener;
import com.elravo.adn.huichuan.view.feed.life.LifecycleUtils;
import com.elravo.adn.huichuan.webview.BrowserActivity;

public class FeedVideoContainer extends FrameLayout {

    public static final String TAG = "NoahSDKHCFeedVideoView";
    private FeedVideoView2 videoView;
    /**
     * Construction context; visibility handling acts only when this is an Activity.
     */
    private Context context;

    public FeedVideoContainer(Context context) {
        super(context);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    public FeedVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public FeedVideoContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    public void setVideoView(FeedVideoView2 videoView) {
        // Removes the previous video view so the container never holds more than one child.
        removeAllViews();
        this.videoView = videoView;
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(TAG, "【HC】【FeedVideo】onDetachedFromWindow");
        if (videoView != null) {
            // Frees the player whenever the container leaves the window; a later startVideo
            // rebuilds it, because release clears the view's play path.
            videoView.release();
        }
    }

    public void startVideo() {
        if (videoView != null) {
            videoView.showVideo();
        }
    }

    public void setVideoAdListener(FeedAd2.VideoAdListener videoAdListener) {
        if (videoView != null) {
            videoView.setVideoAdListener(videoAdListener);
        }
    }

    public void setMute(boolean mute) {
        if (videoView != null) {
            videoView.setMute(mute);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (ApiConfig.DEBUG) {
            AdLog.debug(TAG, "【HC】【FeedVideo】onVisibilityChanged，isNeedTraverVideo:   visibility:" + visibility);
        }
        if (context instanceof Activity && videoView != null) {
            Activity activity = (Activity) context;
            // Visibility changes of the whole window arrive with the decor view as changedView.
            // Those are skipped, so only changes to this container or its ancestors pause or
            // resume; window-level pauses are left to the lifecycle fragment.
            if (changedView == activity.getWindow().getDecorView()) {
                return;
            }
            videoView.setVideoVisible(visibility);
            if (visibility == VISIBLE) {
                videoView.resume();
            } else {
                videoView.onPause();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Activity activity = LifecycleUtils.getActivity(this);
        if (activity != null) {
            addLifecycleListener(activity);
        }
    }

    // Attaches a headless fragment so the video follows the activity's resume, pause and destroy.
    private void addLifecycleListener(Activity activity) {
        // Screens in the in-app browser get no lifecycle fragment.
        if (activity instanceof BrowserActivity) {
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        // The fragment is shared per activity through TAG, so several containers on one screen
        // each add a listener to the same fragment.
        Fragment current = fm.findFragmentByTag(TAG);
        if (current == null) {
            // For a finishing activity neither a fragment nor a listener is added, so only
            // onDetachedFromWindow will release the player.
            if (activity.isFinishing()) {
                return;
            }
            current = new LifecycleFragment();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, where commit would throw.
            fm.beginTransaction().add(current, TAG).commitAllowingStateLoss();
        }
        if (current instanceof LifecycleFragment) {
            LifecycleFragment fragment = (LifecycleFragment) current;
            fragment.addLifeListener(new LifecycleListener() {
                @Override
                public void onResume() {
                    Log.i(TAG, "【HC】【FeedVideo】addLifeListener onResume");
                    if (videoView != null) {
                        videoView.resume();
                    }
                }

                @Override
                public void onPause() {
                    Log.i(TAG, "【HC】【FeedVideo】addLifeListener onPause");
                    if (videoView != null) {
                        videoView.onPause();
                    }
                }

                @Override
                public void onDestroy() {
                    Log.i(TAG, "HC】【FeedVideo】addLifeListener onDestroy");
                    if (videoView != null) {
                        videoView.release();
                    }
                }
            });
        }
    }
}

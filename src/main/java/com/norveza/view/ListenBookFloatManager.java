/*
 * Keeps the shared state of the listening float: the playing book and chapter, its cover image,
 * its play status and which audio source drives it. showAudioFloat activates that state and, for
 * broadcast-driven audio, registers a receiver that follows play, pause and close actions; reset
 * deactivates it and removes that receiver. Lifecycle callbacks call showFloatView and
 * hideFloatView, which add or remove an AudioFloatView in the activity's content frame only when
 * canShowOn allows it. togglePlay, close and enterPage send user actions either to the voice
 * service or out as local broadcasts, depending on the source type.
 */
package com.norveza.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravadex.android.audio.VoiceServiceManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LazyValue;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.controller.listen_book.R;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.AppLog;

import java.util.HashSet;
import java.util.Set;

public class ListenBookFloatManager {

    public static final String TAG = CommonUtils.addSqPrefix("ListenBookFloatManager");

    /**
     * Creates the shared manager, filling the activity allow-list and loading floatViewConfig from
     * the stored "isShowFloatView" setting, with -1 as the fallback.
     */
    private static final LazyValue<ListenBookFloatManager> mInstance = new LazyValue<ListenBookFloatManager>() {

        @Override
        protected ListenBookFloatManager createInstance(Object... args) {
            ListenBookFloatManager manager = new ListenBookFloatManager();
            manager.activityNames.add("MainActivity");
            manager.activityNames.add("BookStoreSubTabActivity");
            manager.activityNames.add("CategoryTabActivity");
            manager.activityNames.add("BrowserActivity");
            manager.activityNames.add("HomeCategoryTabActivity");
            manager.activityNames.add("SettingsActivity");
            manager.activityNames.add("ReadingPreferenceActivity");
            manager.activityNames.add("MemberHomeActivity");
            manager.activityNames.add("SearchActivity");
            manager.activityNames.add("PersonalizedAdRecomActivity");
            manager.activityNames.add("ReadHistoryActivity");
            manager.activityNames.add("PhoneBindActivity");
            manager.floatViewConfig = SharedPrefsUtils.getInt2("config", "isShowFloatView", -1);
            return manager;
        }

    };

    /**
     * Matched against getClass().getSimpleName(), so the package is ignored and any activity class
     * with one of these simple names qualifies; the set is public and mutable.
     */
    public final Set<String> activityNames = new HashSet<>();

    private boolean active = false;

    /**
     * 0 turns the float off, -1 defers to isShowFloatConfig, and any other value allows it; the
     * value set here is replaced when the shared instance is created.
     */
    private int floatViewConfig = 0;

    private String audioStatus = "close";

    private String mImageUrl;

    private String mBookId;

    private String mCid;

    private boolean hidden = false;

    /**
     * 0 means the voice service drives playback and 1 means broadcasts do; reset sets -1, which
     * matches neither, so the routing methods then do nothing.
     */
    private int audioSourceType;

    /**
     * Registered on the application context rather than on an activity, and only while
     * audioSourceType is 1.
     */
    private AudioActionReceiver actionReceiver = new AudioActionReceiver();

    private class AudioActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.norveza.controller.audio.action.PLAY":
                    audioStatus = "playing";
                    break;
                case "com.norveza.controller.audio.action.PAUSE":
                    audioStatus = "pause";
                    break;
                case "com.norveza.controller.audio.action.CLOSE":
                    audioStatus = "close";
                    // CLOSE resets the whole manager through the top activity so its float is
                    // removed too; with no activity on the stack, only audioStatus changes and the
                    // manager stays active.
                    Activity activity = ActivityStack.getTopActivity();
                    if (activity != null) {
                        reset(activity);
                    }
                    break;
            }
        }
    }

    public static ListenBookFloatManager getInstance() {
        return mInstance.get();
    }

    public void showFloatView(Activity activity) {
        if (canShowOn(activity)) {
            View contentView = activity.findViewById(android.R.id.content);
            if (contentView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) contentView;
                // Any earlier float is removed first; start and resume both call this method, so
                // without the removal each return to an activity would stack a second view.
                View floatView = viewGroup.findViewById(R.id.sq_audio_float);
                if (floatView != null) {
                    viewGroup.removeView(floatView);
                }
                AudioFloatView audioFloatView = new AudioFloatView(activity);
                audioFloatView.setId(R.id.sq_audio_float);
                audioFloatView.setImageUrl(mImageUrl);
                audioFloatView.setAudioStatus(audioStatus);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                viewGroup.addView(audioFloatView, params);
                if (hidden) {
                    audioFloatView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void hideFloatView(Activity activity) {
        // Uses the same checks as showing, so for an activity outside the allow-list or an
        // inactive manager, any float is left in place.
        if (canShowOn(activity)) {
            View contentView = activity.findViewById(android.R.id.content);
            if (contentView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) contentView;
                View floatView = contentView.findViewById(R.id.sq_audio_float);
                if (floatView instanceof AudioFloatView) {
                    viewGroup.removeView(floatView);
                }
            }
        }
    }

    public void reset(Activity activity) {
        if (!active) {
            return;
        }
        // Must run before active is cleared, because canShowOn refuses every activity once the
        // manager is inactive.
        hideFloatView(activity);
        active = false;
        mBookId = null;
        mCid = null;
        mImageUrl = null;
        audioStatus = "close";
        // Checked before audioSourceType becomes -1, which would make isBroadcastAudio false and
        // skip the unregister; the catch absorbs the IllegalArgumentException that
        // unregisterReceiver throws for a receiver that is not registered.
        if (isBroadcastAudio()) {
            try {
                AppContextHolder.getApplication().unregisterReceiver(actionReceiver);
            } catch (IllegalArgumentException e) {
                AppLog.errorTrace(TAG, e);
            }
        }
        audioSourceType = -1;
    }

    /**
     * Fast path: the same active book, the same source type and a non-empty status only refresh
     * chapter, image and status, and the receiver stays registered; an empty cid or imageUrl keeps
     * the old value. Any other call replaces the whole state. Nothing is drawn here: the float
     * appears on the next start or resume of an allowed activity.
     */
    public void showAudioFloat(String bookId, int audioType, String cid, String imageUrl, String status) {
        if (active && !TextUtils.isEmpty(bookId) && bookId.equals(mBookId)
                && audioType == audioSourceType && !TextUtils.isEmpty(status)) {
            if (!TextUtils.isEmpty(cid)) {
                mCid = cid;
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                mImageUrl = imageUrl;
            }
            audioStatus = status;
            return;
        }
        // Unregisters while audioSourceType still holds the previous source, since the new type
        // assigned below decides whether the receiver is registered again.
        if (active && isBroadcastAudio()) {
            try {
                AppContextHolder.getApplication().unregisterReceiver(actionReceiver);
            } catch (IllegalArgumentException e) {
                AppLog.errorTrace(TAG, e);
            }
        }
        active = true;
        mBookId = bookId;
        mCid = cid;
        mImageUrl = imageUrl;
        audioSourceType = audioType;
        audioStatus = status;
        if (isBroadcastAudio()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.norveza.controller.audio.action.PLAY");
            intentFilter.addAction("com.norveza.controller.audio.action.PAUSE");
            intentFilter.addAction("com.norveza.controller.audio.action.CLOSE");
            intentFilter.addAction("com.norveza.controller.audio.action.PROGRESS");
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so that other
            // apps' broadcasts cannot reach it; earlier versions have no such flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                AppContextHolder.getApplication().registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                AppContextHolder.getApplication().registerReceiver(actionReceiver, intentFilter);
            }
        }
    }

    private boolean canShowOn(Activity activity) {
        // Example: config 0 or an inactive manager refuses every activity; config 2 on an active
        // manager accepts MainActivity but refuses any name missing from activityNames.
        if (activity == null || floatViewConfig == 0 || !active) {
            return false;
        }
        if (floatViewConfig == -1 && !isShowFloatConfig()) {
            return false;
        }
        String name = activity.getClass().getSimpleName();
        return activityNames.contains(name);
    }

    public boolean isEnabled() {
        return floatViewConfig != 0 && active && (floatViewConfig != -1 || isShowFloatConfig());
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getBookId() {
        return mBookId;
    }

    public String getAudioStatus() {
        return audioStatus;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public boolean isShowFloatConfig() {
        return "1".equals(floatViewConfig);
    }

    /**
     * Type 0 toggles the voice service directly; type 1 sends a local broadcast limited to this
     * app's package; any other type, such as -1 after reset, does nothing. close and enterPage
     * below route the same way.
     */
    public void togglePlay(Context context) {
        if (isPlayingInService()) {
            VoiceServiceManager.getInstance().switchPlayState();
        } else if (isBroadcastAudio()) {
            Intent intent = new Intent();
            intent.setAction("audio_float_view_action_play");
            intent.setPackage(context.getPackageName());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void close(Context context) {
        if (isPlayingInService()) {
            VoiceServiceManager.getInstance().closeVoice(true);
        } else if (isBroadcastAudio()) {
            Intent intent = new Intent();
            intent.setAction("audio_float_view_action_close");
            intent.setPackage(context.getPackageName());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void enterPage(Context context) {
        if (isPlayingInService()) {
            VoiceServiceManager.getInstance().refreshVoiceState();
        } else if (isBroadcastAudio()) {
            Intent intent = new Intent();
            intent.setAction("audio_float_view_action_enter_page");
            intent.setPackage(context.getPackageName());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    // Type 0: audio is driven by the voice service
    public boolean isPlayingInService() {
        return audioSourceType == 0;
    }

    // Type 1: audio state is exchanged through broadcasts
    public boolean isBroadcastAudio() {
        return audioSourceType == 1;
    }

    /**
     * The source type as text, for example "0", "1", or "-1" after reset.
     */
    public String getAudioType() {
        return String.valueOf(audioSourceType);
    }
}

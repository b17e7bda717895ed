/*
 * Wraps one MediaPlayer to play audio from a local file, a proxy-cache URL or the raw URL,
 * reporting playback state to a VoicePlayerListener and cache progress to a ProgressCallback.
 * doPlay picks the source and prepares it asynchronously, and onPrepared records the length and
 * starts at the stored fraction. Failures from setSource, onError and proxy request errors go
 * through onAudioUrlError or handlePlayError, which retry through the proxy, then the raw URL,
 * then run a background reachability check. Position is shared across pausePosition, initPercent,
 * maxDuration and playableDuration, and the pausing, stopped and cacheLoading flags decide which
 * one getCurProgress reports. setProgressListener must be called before playing, since
 * saveProgressBean and onCacheAvailable call progressListener directly.
 */
package com.bravadex.android.audio.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.bravadex.android.audio.R;
import com.bravadex.android.audio.bean.VoiceProgressBean;
import com.bravadex.android.audio.listener.EnabledCallback;
import com.bravadex.android.audio.listener.ProgressCallback;
import com.bravadex.android.audio.listener.VoicePlayerListener;
import com.bravadex.android.audio.utils.AudioUtils;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.WeakProxyFactory;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.ProxyCacheException;
import com.danikula.videocache.h;
import com.danikula.videocache.j;
import com.norveza.base.toast.ToastHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.io.File;

/**
 * 语音播放 模块
 */
public class AudioPlayerModel implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,  CacheListener {

    public static final String TAG = CommonUtils.addSqPrefix("AudioServiceModel");

    private MediaPlayer mediaPlayer;

    /**
     * Player position in milliseconds saved by pause; getCurProgress reports it while paused or
     * cache-loading, and resume seeks back to it.
     */
    private int pausePosition;//暂停位置
    /**
     * Start fraction from 0 to 1 of maxDuration. stop refreshes it from the current progress, and
     * a value of 1 or more makes onPrepared treat the track as finished.
     */
    private float initPercent;//初始位置百分比
    /**
     * Total length in milliseconds. It comes first from setDurations and is replaced by the
     * player's duration in onPrepared, unless the cache is partial, and again in onCacheAvailable
     * at 100%.
     */
    private int maxDuration;
    /**
     * Playable milliseconds from setDurations. When positive, seekTo targets at or past it skip
     * the progress update, and checkSampleEnd measures the remaining time against it.
     */
    private long playableDuration;
    /**
     * Set in onPrepared; until then getMaxDuration returns -1.
     */
    private boolean durationKnown;//判断是否已经获取到时长
    private ProgressCallback progressListener;//保存进度回调
    private VoicePlayerListener playerCallback;//module回调
    /**
     * Kept in fields so the callbacks stay referenced while only the wrappers from
     * WeakProxyFactory are handed to checkUrlArrived.
     */
    private EnabledCallback completionCheckCallback;
    private EnabledCallback playErrorCheckCallback;

    /**
     * Shared buffering state for the current url. A getPercent of 1 means getBufferedDuration is a
     * percentage from onCacheAvailable; 2 means it is the byte length of a local or cache file.
     */
    private VoiceProgressBean progressBean;//播放文件缓存进度
    private String mUrl;//当前播放的Url
    private boolean cacheOnly = false;
    private boolean proxyMode = false;
    /**
     * Whether onPrepared starts playback. It also decides whether start and start(int) ask for a
     * layout refresh.
     */
    private boolean autoStart;
    /**
     * 是否已确认使用移动网络播放
     */
    private boolean mobileConfirm;
    /**
     * Steps of the fallback chain in onAudioUrlError: retryAttempted marks that one proxy retry
     * was made, and directUrl that the raw url is in use. onPrepared clears both, so a later
     * failure starts the chain again.
     */
    private boolean directUrl;
    private boolean retryAttempted;
    /**
     * Passed to onChapterComplete and onSampleEnd. notifyPlayNext sets it back to true, so a false
     * from setAutoPlayNextChapter covers one completion.
     */
    private boolean autoPlayNext = true;

    private boolean destroyed = false;
    private boolean pausing = false;
    private boolean stopped = false;
    /**
     * True while a seek or completion check waits for data. isPlaying counts it as playing, and
     * getCurProgress reports pausePosition meanwhile.
     */
    private boolean cacheLoading;
    /**
     * Once the url has been reported unreachable, onAudioUrlError sends later failures to
     * onPlayError, and the error-check callback shows the network toast instead of asking again.
     */
    private boolean urlNotArrived;

    private WifiManager.WifiLock wifiLock;

    /**
     * Rounded percent stored at the last completion with ready cache; isCompletedPlay treats a
     * second completion at the same percent as the end.
     */
    private int tempCompleteRound = 0;

    /**
     * Time doPlay began loading. start turns the gap to the first start into the onInitFinished
     * seconds and then clears it, so it is reported once.
     */
    private long initStartTime = 0;
    /**
     * Start of the current play segment. reportPlayEnd reports the elapsed seconds and clears it,
     * and resume sets it only when it is cleared.
     */
    private long playStartTime = 0;

    /**
     * mSpeed is the requested speed and currentSpeed the one last applied to the player. stop
     * resets currentSpeed to 1 so the next start applies mSpeed again.
     */
    private float mSpeed = 1.f;
    private float currentSpeed = 1.f;

    public AudioPlayerModel(Context context) {
        init(context);
    }

    /**
     * The Wi-Fi lock is taken when the model is built and released only in destroy, so it is held
     * for the model's whole life.
     */
    private void init(Context context) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "audioWifiLock");
        wifiLock.acquire();
    }

    /**
     * After this the destroyed flag makes the playback methods return early, so the released
     * player is not touched by them again.
     */
    public void destroy() {
        wifiLock.release();
        mediaPlayer.release();
        destroyed = true;
        AudioProxyCache.getInstance().unregisterCacheListener(this);
    }

    /**
     * 播放或移动进度
     *
     * @param url 音频真实播放链接
     * @param initPercent 初始化位置百分比
     * @param mobileConfirm 是否已确认使用移动网络播放
     * @param urlNotArrived 音频链接地址是否未返回
     * @param cacheOnly 是否为缓存模式
     * @param useProxyMode 是否采用代理模式播放
     */
    public void playOrSeek(String url, float initPercent, boolean mobileConfirm, boolean urlNotArrived,
                           boolean cacheOnly, boolean useProxyMode) {
        if (destroyed) {
            return;
        }
        // A seek is used only when the same url is already playing; a paused or stopped player, or
        // a new url, goes through play with autoStart true, which sets the source again.
        if (mediaPlayer.isPlaying() && TextUtils.equals(url, mUrl)) {
            seekTo(initPercent);
        } else {
            play(url, initPercent, true, mobileConfirm, urlNotArrived,
                    cacheOnly, useProxyMode);
        }
    }

    public void play(final String url, float initPercent, boolean autoStart,
                     boolean mobileConfirm, boolean urlNotArrived, boolean cacheOnly, boolean useProxyMode) {
        // Public starts always begin the fallback chain with directUrl and retryAttempted false.
        doPlay(url, initPercent, autoStart, mobileConfirm, false, false, urlNotArrived, cacheOnly, useProxyMode);
    }

    private void doPlay(String url, float initPercent, boolean autoStart,
                     boolean mobileConfirm, boolean directUrl, boolean retryAttempted,
                     boolean urlNotArrived, boolean cacheOnly, boolean proxyMode) {
        if (destroyed) {
            return;
        }
        pausePosition = 0;
        this.autoStart = autoStart;
        mUrl = url;
        this.cacheOnly = cacheOnly;
        this.proxyMode = proxyMode;
        this.initPercent = initPercent;
        // mobileConfirm only moves from false to true here, so retries from onAudioUrlError, which
        // pass false, keep an earlier confirmation.
        if (mobileConfirm) {
            this.mobileConfirm = mobileConfirm;
        }
        this.directUrl = directUrl;
        this.retryAttempted = retryAttempted;
        this.urlNotArrived = urlNotArrived;
        // Refreshes the shared bean for this url and sends a copy to progressListener before any
        // source is set.
        VoiceProgressBean cacheProgressBean = getProgressBean(url);
        saveProgressBean(cacheProgressBean);
        //非自动预加载不播放处理
        if (!autoStart && !this.cacheOnly) {
            // Without autoStart or cacheOnly, only the fields are stored and onAudioStart(false)
            // is reported; no data source is set and nothing is prepared.
            if (playerCallback != null) {
                playerCallback.onAudioStart(false);
            }
            return;
        }
        initStartTime = System.currentTimeMillis();
        try {
            // An existing local file always plays directly, and Wi-Fi uses the network path. On
            // mobile data without confirmation and outside cacheOnly, only a cache file may play;
            // otherwise the network error or confirmation dialog is shown and nothing is prepared.
            boolean isFileExist = AudioUtils.isFileExist(url);
            if (isFileExist) {
                setSource(url);
            } else {
                boolean isWifi = NetworkUtils.isWifi();
                if (isWifi) {
                    playFromUrl(url, directUrl);
                } else {
                    if (!this.mobileConfirm && !this.cacheOnly) {
                        File file = AudioProxyCache.getInstance().getCacheFile(url);
                        if (file != null) {
                            // The cache file path replaces url, so the cache listener below is
                            // registered for that path.
                            url = file.getAbsolutePath();
                            setSource(url);
                        } else {
                            //本地没有缓存文件，提示网络确认弹框
                            boolean isNetwork = NetworkUtils.isNetworkConnected();
                            if (!isNetwork) {
                                notifyNetworkError();
                            } else {
                                showNetWorkConfirmDialog();
                            }
                            return;
                        }
                    } else {
                        playFromUrl(url, directUrl);
                    }
                }

                // For every non-local source the listener is unregistered and registered again for
                // the url being prepared, so onCacheAvailable follows it.
                AudioProxyCache.getInstance().unregisterCacheListener(this);
                AudioProxyCache.getInstance().registerCacheListener(this, url);
            }
            // prepareAsync returns at once; playback continues in onPrepared and failures arrive
            // in onError.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (Exception e) {
            //捕获赋值播放异常，不抛给上层
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * 播放速度调节
     *
     * @param speed 播放速度
     */
    public void changeSpeed(float speed) {
        // The speed is stored even when destroyed or below API 23, so startPlayer can apply it on
        // the next start where supported.
        mSpeed = speed;
        if (destroyed) {
            return;
        }
        // PlaybackParams speed control needs API 23.
        if (AndroidVersion.isSdkAtLeast23()) {
            applySpeed(speed);
        }
    }

    private void applySpeed(float speed) {
        if (CommonUtils.isFloatEqual(speed, currentSpeed)) {
            //重复调用
            return;
        }
        try {
            // When the player is not playing, currentSpeed stays unchanged, so the speed is
            // applied by startPlayer after the next start.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                currentSpeed = speed;
            }
        } catch (Throwable t) {
            if (AppConfig.DEBUG) {
                AppLog.errorTrace(TAG, t);
            }
        }
    }

    private void playFromUrl(String url, boolean directUrl) throws Exception {
        // directUrl plays the original url. Otherwise the url goes through AudioProxyCache with a
        // ProxyRequestErrorListener bound to this url.
        if (directUrl) {
            setSource(url);
        } else {
            setSource(AudioProxyCache.getInstance()
                    .getProxyUrl(new ProxyRequestErrorListener(url), url, true));
        }
    }

    /**
     * No network gives the network error. Proxy mode reports onUrlNotArrived at once, and any
     * other case runs a background check of mUrl.
     */
    private void handlePlayError(boolean useProxyMode) {
        boolean isNetwork = NetworkUtils.isNetworkConnected();
        if (!isNetwork) {
            notifyNetworkError();
        } else if (useProxyMode) {
            if (playerCallback != null) {
                urlNotArrived = true;
                playerCallback.onUrlNotArrived();
            }
        } else {
            // checkUrlArrived runs the check on a worker thread and calls this callback on the UI
            // thread.
            playErrorCheckCallback = new EnabledCallback() {
                @Override
                public void onUrlCheckFinish(boolean isArrived) {
                    AppLog.debug(TAG, "handlePlayError onUrlCheckFinish isArrived:" + isArrived);
                    // An unreachable url with urlNotArrived already set means the fallback also
                    // failed, so playback stops with a toast. Otherwise the url is marked as not
                    // arrived and the business layer is asked.
                    if (!isArrived && urlNotArrived) {
                        AppLog.debug(TAG, "handlePlayError 下载文件播放失败，并且网络不可达");
                        String msg = AppContextHolder.getApplication().getResources().getString(R.string.net_error);
                        ToastHelper.showShortToast(msg);
                        if (playerCallback != null) {
                            playerCallback.onAudioStop(false);
                        }
                    } else if (playerCallback != null) {
                        urlNotArrived = true;
                        playerCallback.onUrlNotArrived();
                    }
                }
            };
            EnabledCallback weakCallback = WeakProxyFactory.createWeakProxy(playErrorCheckCallback);
            checkUrlArrived(weakCallback);
        }
    }

    /**
     * Stops the UI state and asks for the network dialog; nothing happens without a player
     * callback.
     */
    private void notifyNetworkError() {
        if (playerCallback != null) {
            playerCallback.onAudioStop(false);
            playerCallback.showNetWorkConfirmDialog();
        }
    }

    /**
     * A playing source is stopped first because stop also resets the player to idle, where
     * setDataSource may be called.
     */
    private void setSource(String url) throws Exception {
        if (destroyed) {
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                stop();
            }
            mediaPlayer.setDataSource(url);
        } catch (Exception e) {
            // Failures enter the fallback chain with what and extra 0 and are logged, not
            // rethrown.
            boolean hasHandle = onAudioUrlError(mUrl, 0, 0, AppLog.getErrorSummary(e));
            AppLog.error(TAG, "initError mUrl:" + mUrl + " url:" + url + " hasHandle:" + hasHandle);
            AppLog.errorTrace(TAG, e);
        }
    }

    /**
     * Returns true only when a retry was started or a local file error was reported; a missing
     * playerCallback makes a local file fall through to the chain.
     */
    private boolean onAudioUrlError(String url, int what, int extra, String msg) {
        AppLog.debug(TAG, "onAudioUrlError url:" + url);
        boolean fileExist = AudioUtils.isFileExist(url);
        if (fileExist && playerCallback != null) {
            playerCallback.onAudioStop(false);
            playerCallback.onLocalFilePlayError();
            return true;
        }
        boolean handled = false;
        // Example without proxy mode: the first failure retries the proxy url with retryAttempted
        // true, and the second plays the raw url with directUrl true. A third failure with
        // urlNotArrived false runs the reachability check; anything after that goes to
        // onPlayError.
        if (proxyMode) {
            handlePlayError(true);
        } else if (!retryAttempted) {
            AppLog.debug(TAG, "onAudioUrlError retrying url:" + url);
            // stop resets the player so doPlay can set a new source.
            stop();
            doPlay(mUrl, initPercent, autoStart, false, false, true, urlNotArrived, cacheOnly, proxyMode);
            handled = true;
        } else if (!directUrl) {
            //如果是代理播放失败，设置为直接使用原始url播放
            AppLog.debug(TAG, "onAudioUrlError Directing url:" + url);
            stop();
            doPlay(mUrl, initPercent, autoStart, false, true, true, urlNotArrived, cacheOnly, proxyMode);
            handled = true;
        } else if (!urlNotArrived) {
            //如果直接播放都失败，检查网络是否可达，处理播放失败
            handlePlayError(false);
        } else if (playerCallback != null) {
            //其他错误，回调给业务层处理
            playerCallback.onPlayError(retryAttempted, directUrl, urlNotArrived,
                    what, extra, msg);
        }

        return handled;
    }

    public void pause() {
        if (destroyed) {
            return;
        }
        // The position is read before pausing, so resume and getCurProgress return to the same
        // millisecond.
        pausePosition = mediaPlayer.getCurrentPosition();
        pausing = true;
        mediaPlayer.pause();
        reportPlayEnd();
    }

    public void resume() {
        if (destroyed) {
            return;
        }
        pausing = false;
        stopped = false;
        // Seeks to pausePosition, which setInitPercent may have moved while paused.
        mediaPlayer.seekTo(pausePosition);
        startPlayer();
        notifyProgress(true);
        // playStartTime is set only when cleared, so a resume during a running segment keeps its
        // start.
        if (playStartTime <= 0L) {
            playStartTime = System.currentTimeMillis();
        }
    }

    public void stop() {
        if (destroyed) {
            return;
        }
        cacheLoading = false;
        pausePosition = 0;
        // Example: stopping at 30000 ms of 120000 ms stores initPercent 0.25, so getCurProgress
        // returns 30000 while stopped and the next onPrepared starts there.
        if (getCurProgress() > 0 && getMaxDuration() > 0) {
            initPercent = getCurProgress() / (float)getMaxDuration();
        }
        stopped = true;
        mediaPlayer.stop();
        // reset returns the player to idle. The completion listener stays off until onPrepared
        // attaches it again.
        mediaPlayer.reset();
        currentSpeed = 1.f;
        mediaPlayer.setOnCompletionListener(null);
        reportPlayEnd();
    }

    public void start(int millis) {
        if (destroyed) {
            return;
        }
        pausing = false;
        stopped = false;
        mediaPlayer.seekTo(millis);
        startPlayer();
        // The layout is refreshed only for auto-started playback.
        notifyProgress(autoStart);
        playStartTime = System.currentTimeMillis();
    }

    public void start() {
        if (destroyed) {
            return;
        }
        pausing = false;
        stopped = false;
        startPlayer();
        notifyProgress(autoStart);
        playStartTime = System.currentTimeMillis();
        //第一次start时，返回播放开始
        if (initStartTime > 0L) {
            // Example: a start 2500 ms after doPlay gives 2 seconds. Clearing initStartTime keeps
            // later starts from reporting it again.
            long time = (playStartTime - initStartTime) / 1000;
            if (playerCallback != null) {
                playerCallback.onInitFinished(time);
            }
            initStartTime = 0L;//重置起始时间
        }
    }

    /**
     * The speed is applied after start because applySpeed acts only on a playing player.
     */
    private void startPlayer() {
        mediaPlayer.start();
        if (AndroidVersion.isSdkAtLeast23()) {
            applySpeed(mSpeed);
        }
    }

    private void seekTo(float percent) {
        if (destroyed) {
            return;
        }
        if (isSeekBlocked(percent)) {
            //无网络且目标位置未缓存，直接提示网络不可达
            stop();
            notifyNetworkError();
            return;
        }
        // Example: maxDuration 200000 and percent 0.5 seek to 100000 ms. With playableDuration
        // 60000 that target is past it, so no loading notice or progress follows.
        float v = maxDuration * percent;
        mediaPlayer.seekTo((int)v);
        boolean noSeek = playableDuration > 0 && v >= playableDuration;
        if (noSeek) {
            AppLog.debug(TAG, "seek over max playableDuration: " + v + " " + playableDuration);
            return;
        }
        // Loading is shown when the target passes the buffer. In mode 1, 0.5 against 40 buffered
        // gives 50 > 40. In mode 2, 0.6 against 3000000 of a fileSize of 6000000 gives 0.6 > 0.5.
        if (null != progressBean && (
                (progressBean.getPercent() == 1 && percent * (float)100 > progressBean.getBufferedDuration()) ||
                (progressBean.getPercent() == 2 && progressBean.getFileSize() > 0L &&
                 percent > (float)progressBean.getBufferedDuration() / progressBean.getFileSize()))) {
            notifySeekLoadingStart();
        }
        notifyProgress(true);
    }

    /**
     * Blocks only when there is no local file, no completed cache and no network, and a positive
     * mode-1 buffer lies behind the target; mode 2 or an empty buffer never blocks. Example:
     * buffer 30 and percent 0.5 give 50 > 30, so the seek is blocked.
     */
    private boolean isSeekBlocked(float percent) {
        boolean isFileExist = AudioUtils.isFileExist(mUrl);
        boolean isFileCompleted = AudioProxyCache.getInstance().isCacheFileCompleted(mUrl);
        boolean isNetwork = NetworkUtils.isNetworkConnected();
        boolean isBlocked = !isFileExist && !isFileCompleted && !isNetwork;
        if (isBlocked && null != progressBean && progressBean.getPercent() == 1) {
            long bufferedDuration = progressBean.getBufferedDuration();
            if (bufferedDuration > 0L && bufferedDuration < percent * (float)100) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Ends the loading state set by seekTo or onCompletion and refreshes progress.
        notifySeekLoadingComplete();
        notifyProgress(true);
    }

    private void notifySeekLoadingStart() {
        if (playerCallback != null) {
            // cacheLoading is set only when a callback exists, so without one the loading state
            // stays false.
            cacheLoading = true;
            playerCallback.onSeekLoadingStart();
        }
    }

    private void notifySeekLoadingComplete() {
        // Completion is reported only after a matching loading start.
        if (playerCallback != null && cacheLoading) {
            cacheLoading = false;
            playerCallback.onSeekLoadingComplete();
        }
    }

    /**
     * Example: 90 and 30 seconds give maxDuration 90000 and playableDuration 30000 ms.
     */
    public void setDurations(long duration, long playableDuration) {
        //秒转换为毫秒
        maxDuration = (int)(duration * 1000);
        this.playableDuration = playableDuration * 1000;
    }

    public long getMaxDuration() {
        if (durationKnown) {
            AppLog.debug(TAG, "getMaxDuration:" + maxDuration);
            return maxDuration;
        }
        //未获取到实际时长时返回-1
        return -1;
    }

    public long getPlayableDuration() {
        return playableDuration;
    }

    /**
     * Stores the value as fileSize on the shared bean, the divisor seekTo uses in mode 2. A bean
     * is created for mUrl when none exists.
     */
    public void setPlayProgress(long progress) {
        if (progressBean == null) {
            progressBean = getProgressBean(mUrl);
            if (progressBean == null) {
                progressBean = new VoiceProgressBean();
                progressBean.setUrl(mUrl);
            }
        }
        progressBean.setFileSize(progress);
    }

    /**
     * Precedence: paused gives pausePosition; stopped with a known length gives initPercent times
     * maxDuration; destroyed gives 0; cache loading gives pausePosition; otherwise the player
     * position is used.
     */
    public long getCurProgress() {
        if (isPausing()) {
            AppLog.debug(TAG, "getCurProgress isPausing Progress:" + pausePosition);
            return pausePosition;
        }
        if (isStopped() && maxDuration > 0) {
            AppLog.debug(TAG, "getCurProgress isStoping mInitPercent:" + initPercent + " mMaxDuration:" + maxDuration);
            AppLog.debug(TAG, "getCurProgress isStoping Progress:" + (long)(initPercent * maxDuration));
            return (long)(initPercent * maxDuration);
        }
        AppLog.debug(TAG, "getCurProgress isPlaying Progress:" + mediaPlayer.getCurrentPosition());
        AppLog.debug(TAG, "getCurProgress isCacheLoading():" + isCacheLoading() + " mPausePos:" + pausePosition);
        return destroyed?0:(isCacheLoading() ? pausePosition : mediaPlayer.getCurrentPosition());
    }

    /**
     * Example: while paused with maxDuration 200000, percent 0.5 sets pausePosition to 100000,
     * which resume seeks to. Otherwise the fraction is kept in initPercent, and no progress is
     * sent while the length is unknown.
     */
    public void setInitPercent(float percent) {
        if (isPausing() && maxDuration > 0) {
            pausePosition = (int)(percent * (float)maxDuration);
        } else {
            initPercent = percent;
        }

        if (maxDuration <= 0) {
            return;
        }

        notifyProgress(false);
    }

    public boolean isCacheLoading() {
        return cacheLoading;
    }

    public boolean isPlaying() {
        if (destroyed) {
            return false;
        }
        AppLog.debug(TAG, "isPlaying:" + mediaPlayer.isPlaying() + " mCacheLoading:" + cacheLoading);
        // A buffering seek counts as playing.
        return mediaPlayer.isPlaying() || cacheLoading;
    }

    public boolean isPausing() {
        return pausing;
    }

    public boolean isStopped() {
        if (destroyed) {
            return true;
        }
        AppLog.debug(TAG, "isStop :" + stopped);
        return stopped;
    }

    public void setProgressListener(ProgressCallback callback) {
        progressListener = callback;
    }

    public void setPlayerCallback(VoicePlayerListener callback) {
        playerCallback = callback;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (destroyed) {
            return;
        }
        // Clearing both flags ends the fallback chain after a successful preparation.
        directUrl = false;
        retryAttempted = false;
        if (playerCallback != null) {
            playerCallback.onAudioStart(true);
        }
        notifySeekLoadingComplete();
        durationKnown = true;
        // For a partially cached file the length from setDurations is kept; otherwise the player's
        // duration replaces it.
        boolean isPartialCache = isPartialCache(mUrl);
        if (!isPartialCache) {
            maxDuration = mediaPlayer.getDuration();
            AppLog.debug(TAG, "onPrepared setMaxDuration:" + maxDuration);
        }

        //当前进度已经达到100%，说明已经播放完毕，直接跳转到播放完成
        if (initPercent >= (float)1) {
            // Marking the player stopped makes getCurProgress report initPercent times
            // maxDuration, the end, while onCompletion runs.
            stopped = true;
            onCompletion(mediaPlayer);
            return;
        } else if (autoStart) {
            if (initPercent > 0f) {
                // Example: initPercent 0.25 of 120000 ms starts at 30000 ms.
                start((int)(initPercent * maxDuration));
            } else {
                start();
            }
        }

        // Completion and seek listeners are attached only after a successful preparation; stop and
        // onCompletion remove the completion listener again.
        mediaPlayer.setOnCompletionListener(AudioPlayerModel.this);
        mediaPlayer.setOnSeekCompleteListener(AudioPlayerModel.this);
        if (directUrl) {
            mediaPlayer.setOnBufferingUpdateListener(AudioPlayerModel.this);
        }
    }

    /**
     * 根据当前播放进度，更新播放进度广播UI的数据
     */
    private void notifyProgress(boolean updateLayout) {
        // Builds a new bean each time from the current position, length and playable time, adds
        // buffer data from getProgressBean when there is any, and passes updateLayout on.
        if (playerCallback != null) {
            VoiceProgressBean bean = new VoiceProgressBean();
            bean.setDuration(getCurProgress());
            bean.setPosition(getMaxDuration());
            bean.setBufferedPosition(getPlayableDuration());
            VoiceProgressBean progressBean = getProgressBean(mUrl);
            if (progressBean != null) {
                bean.setBufferedDuration(progressBean.getBufferedDuration());
                bean.setPercent(progressBean.getPercent());
            }

            playerCallback.initVoiceProgressInfo(bean, updateLayout);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        AppLog.debug(TAG, "onBufferingUpdate:" + percent);
    }

    private void saveProgressBean(VoiceProgressBean bean) {
        if (bean == null) {
            return;
        }
        // Only a copy with url, buffer and mode is sent here, so the listener does not get the
        // shared bean from this path.
        VoiceProgressBean outerBean = new VoiceProgressBean();
        outerBean.setUrl(bean.getUrl());
        outerBean.setBufferedDuration(bean.getBufferedDuration());
        outerBean.setPercent(bean.getPercent());
        progressListener.onProgressChanged(outerBean);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (destroyed) {
            return;
        }
        AppLog.debug(TAG, "onCompletion mAutoPlayNextChapter: " + autoPlayNext);
        // The listener is removed, so the next completion arrives only after onPrepared attaches
        // it again.
        mediaPlayer.setOnCompletionListener(null);
        int currentPosition = mediaPlayer.getCurrentPosition();
        boolean fileExist = AudioUtils.isFileExist(mUrl);
        boolean fileCompleted = AudioProxyCache.getInstance().isCacheFileCompleted(mUrl);
        boolean cacheReady = fileExist || fileCompleted;
        // If the data is fully available or playback reached the end, the chapter completes. With
        // a network but no end, a loading state and reachability check start. With neither, the
        // network error is shown.
        boolean completedPlay = isCompletedPlay(currentPosition, cacheReady);
        if (cacheReady || completedPlay || NetworkUtils.isNetworkConnected()) {
            if (cacheReady || completedPlay) {
                // 如果播放完成或者接近完成时，直接回调播放完毕，播放下一章节
                if (checkSampleEnd(currentPosition, true)) {
                    // With a positive playableDuration, checkSampleEnd with isFinished true always
                    // reports onSampleEnd instead of a chapter completion.
                    return;
                }
                notifyProgress(false);
                notifyPlayNext();
            } else {
                // 当前未缓存或者未播放完成，需要检测网络是否可达
                notifySeekLoadingStart();
                // A reachable url on mobile data without confirmation asks first; otherwise
                // replayFromProgress restarts at the current fraction.
                completionCheckCallback = new EnabledCallback() {
                    @Override
                    public void onUrlCheckFinish(boolean isArrived) {
                        if (!isArrived) {
                            //网络不可达，停止并回调给业务层
                            stop();
                            if (playerCallback != null) {
                                playerCallback.onUrlNotArrived();
                            }
                        } else {
                            //非WiFi网络检测并提示
                            if (!mobileConfirm && !NetworkUtils.isWifi()) {
                                notifySeekLoadingComplete();
                                showNetWorkConfirmDialog();
                            } else {
                                replayFromProgress();
                            }
                        }
                    }
                };
                EnabledCallback weakCallback = WeakProxyFactory.createWeakProxy(completionCheckCallback);
                checkUrlArrived(weakCallback);
            }
        } else {
            notifyNetworkError();
        }
    }

    private void notifyPlayNext() {
        if (playerCallback != null) {
            playerCallback.onAudioStop(false);
            playerCallback.onChapterComplete(autoPlayNext);
            // Restored after the report, so setAutoPlayNextChapter(false) affects one completion.
            autoPlayNext = true;//默认自动播放
        }
    }

    /**
     * The worker result is true if aM(0L) returns and false if it throws ProxyCacheException; the
     * second task passes it to callback on the UI thread. mUrl is read when the worker runs, not
     * when the check is queued.
     */
    private void checkUrlArrived(final EnabledCallback callback) {
        new TaskManager("checkAudioNetTask")
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult preResult) {
                        h proxyCache = new h(mUrl);
                        try {
                            proxyCache.aM(0L);
                            preResult.setResult(true);
                        } catch (ProxyCacheException e) {
                            AppLog.errorTrace(TAG, e);
                            preResult.setResult(false);
                            return preResult;
                        } finally {
                            try {
                                proxyCache.close();
                            } catch (ProxyCacheException e) {
                                e.printStackTrace();
                            }
                        }
                        return preResult;
                    }
                }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult preResult) {
                // The cast relies on the worker task always setting a Boolean result.
                boolean isArrived = ((Boolean) preResult.getResult()).booleanValue();
                if (callback != null) {
                    AppLog.debug(TAG, "onUrlCheckFinish isUrlArrived:" + isArrived);
                    callback.onUrlCheckFinish(isArrived);
                }
                return null;
            }
        }).execute();
    }

    /**
     * 缓存进度回调
     *
     * @param cacheFile 缓存文件
     * @param url 音频链接地址
     * @param percentsAvailable 已加载完百分比
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Cache progress arrives as a percentage, so the shared bean switches to mode 1 and is
        // itself passed to progressListener.
        if (progressBean == null) {
            progressBean = new VoiceProgressBean();
        }
        progressBean.setUrl(url);
        progressBean.setBufferedDuration(percentsAvailable);
        progressBean.setPercent(1);
        progressListener.onProgressChanged(progressBean);
        // At 100% while playing, the player's duration replaces the value from setDurations.
        if (percentsAvailable >= 100 && mediaPlayer.isPlaying()) {
            maxDuration = mediaPlayer.getDuration();
            AppLog.debug(TAG, "onCacheAvailable setMaxDuration:" + maxDuration);
        }
        AppLog.debug(TAG, "onCacheAvailable cacheFile:" + cacheFile + " url:" +
                url + " percentsAvailable:" + percentsAvailable);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        int currentPosition = mp.getCurrentPosition();
        AppLog.debug(TAG, "onError what:" + what + " extra:" +
                extra + " " + currentPosition + " " + getPlayableDuration());
        // Switches on extra, not what. MEDIA_ERROR_IO and -1005 go to checkSampleEnd, then
        // handlePlayError; MEDIA_ERROR_SYSTEM goes through the full fallback chain; other values
        // are only logged.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
            case -1005:
                // Removing the completion listener keeps the false return from also running
                // onCompletion when a playable length is known.
                if (getPlayableDuration() > 0 && !destroyed) {
                    //已有可播放时长，去除onCompletion方法回调
                    mediaPlayer.setOnCompletionListener(null);
                }
                //播放音频若不可播放，检测网络可达性，降级兼容处理
                if (!checkSampleEnd(currentPosition, false)) {
                    AppLog.debug(TAG, "handleErr");
                    handlePlayError(proxyMode);
                }
                break;
            case MediaPlayer.MEDIA_ERROR_SYSTEM:
                onAudioUrlError(mUrl, what, extra, null);
                break;
            default:
                break;
        }
        //返回false，会触发onCompletion回调
        return false;
    }

    private boolean checkSampleEnd(long currentPosition, boolean isFinished) {
        AppLog.debug(TAG, "checkSampleEnd: " + getPlayableDuration() +
                " " + currentPosition + " " + isFinished);
        // Example: playableDuration 120000 and position 118500 give 1500 / 1000 = 1 in long
        // division, which is below 2, so it counts as the sample end. isFinished true skips this
        // test, but a playableDuration of 0 never ends here.
        boolean isSample = (getPlayableDuration() - currentPosition) / 1000 < 2;
        if (getPlayableDuration() > 0 && (isSample || isFinished)) {
            notifyAudioStop(autoPlayNext);
            return true;
        }
        return false;
    }

    private void notifyAudioStop(boolean autoPlayNextChapter) {
        if (destroyed) {
            return;
        }
        if (playerCallback != null) {
            playerCallback.onSampleEnd(autoPlayNextChapter);
        }
    }

    /**
     * Mutates and returns the shared progressBean. A local file or cache file fills it in mode 2
     * with the file length, a matching url returns it unchanged, and an empty or unknown url
     * yields null.
     */
    public VoiceProgressBean getProgressBean(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        AppLog.debug(TAG, "getBufferProgress url:" + url + "\n" +
                "mVoiceProgressBean url:" +
                (progressBean == null ? "null" : progressBean.getUrl()));
        if (AudioUtils.isFileExist(url)) {
            if (progressBean == null) {
                progressBean = new VoiceProgressBean();
            }
            progressBean.setUrl(url);
            progressBean.setBufferedDuration(new File(url).length());
            progressBean.setPercent(2);
            return progressBean;
        }

        // The in-memory bean is checked before the cache file, so mode-1 percentages from
        // onCacheAvailable are kept for the same url.
        if (progressBean != null && !TextUtils.isEmpty(url) &&
                TextUtils.equals(url, progressBean.getUrl())) {
            return progressBean;
        }

        File cacheFile = AudioProxyCache.getInstance().getCacheFile(url);
        if (cacheFile != null) {
            if (progressBean == null) {
                progressBean = new VoiceProgressBean();
            }
            progressBean.setUrl(url);
            progressBean.setBufferedDuration(cacheFile.length());
            progressBean.setPercent(2);
            return progressBean;
        }

        return null;
    }

    /**
     * 检查是否播放完成(针对本地缓存和mediaPlayer缓存)
     *
     * @param getCurrentPosition mediaPlayer.getCurrentPosition()
     * @param cacheFileReady 本地文件或缓存文件是否完整
     * @return 播放完毕
     */
    private boolean isCompletedPlay(int getCurrentPosition, boolean cacheFileReady) {
        if (destroyed) {
            return true;
        }
        AppLog.debug(TAG, "isCompletedPlay" +
                " getCurrentPosition: " + getCurrentPosition +
                " getMaxDuration:" + getMaxDuration() +
                " " + getPlayableDuration());

        // Example: 179200 of 180000 ms rounds 99.56 to 100 and ends. 179000 rounds 99.44 to 99,
        // which ends only if the previous ready-cache completion also stored 99. Without ready
        // cache the round is neither stored nor cleared.
        long maxDuration = getMaxDuration();
        if (getCurrentPosition > 0 && maxDuration > 0) {
            int curPercent = Math.round(getCurrentPosition / (float)maxDuration * 100);
            if (getCurrentPosition >= maxDuration || curPercent == 100) {
                return true;
            }
            //连续两次处于同一进度百分比时视为播放完成
            AppLog.debug(TAG, "isCompletedPlay curPercent: " + curPercent
                    + " mTempCompleteProgress:" + tempCompleteRound);
            if (tempCompleteRound == curPercent) {
                tempCompleteRound = 0;
                return true;
            } else if (cacheFileReady) {
                tempCompleteRound = curPercent;
                return false;
            }
        }
        return false;
    }

    public void setAutoPlayNextChapter(boolean autoPlayNextChapter) {
        AppLog.debug(TAG, "setAutoPlayNextChapter autoPlayNextChapter: " + autoPlayNextChapter);
        this.autoPlayNext = autoPlayNextChapter;
    }

    public boolean isAutoPlayNextChapter() {
        return autoPlayNext;
    }

    public boolean isPlayingUrl(String url) {
        // An empty url never matches, even when mUrl is empty too.
        return !TextUtils.isEmpty(url) && TextUtils.equals(url, mUrl);
    }

    /**
     * 判断url对应缓存文件是否存在（正在缓存或者缓存完成）
     */
    public boolean isCacheExist(String url) {
        return getProgressBean(url) != null;
    }

    /**
     * A local file, or a url with no cache file, is not partial; only an existing but incomplete
     * cache file for mUrl is.
     */
    private boolean isPartialCache(String url) {
        boolean fileExist = AudioUtils.isFileExist(url);
        if (fileExist) {
            return false;
        }
        File file = AudioProxyCache.getInstance().getCacheFile(mUrl);
        if (file == null) {
            return false;
        }
        return !AudioProxyCache.getInstance().isCacheFileCompleted(mUrl);
    }

    public boolean isMobileConfirm() {
        return mobileConfirm;
    }

    public void showNetWorkConfirmDialog() {
        // Skipped once confirmed or when the audio is fully available offline. Otherwise the UI is
        // stopped and the dialog requested.
        if (mobileConfirm) {
            return;
        }
        boolean isFileExist = AudioUtils.isFileExist(mUrl);
        if (!isFileExist && !AudioProxyCache.getInstance().isCacheFileCompleted(mUrl)) {
            if (playerCallback != null) {
                playerCallback.onAudioStop(false);
                playerCallback.showNetWorkConfirmDialog();
            }
        }
    }

    /**
     * Example: 45000 of 180000 ms gives 0.25. stop resets the player, so playOrSeek takes the play
     * path from that fraction with mobileConfirm true.
     */
    private void replayFromProgress() {
        int curPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();

        float percent = 0f;
        if (curPosition > 0 && duration > 0) {
            percent = curPosition / (float)duration;
        }

        stop();
        playOrSeek(mUrl, percent, true, urlNotArrived, cacheOnly, proxyMode);
    }

    private void reportPlayEnd() {
        // Example: 65400 ms since playStartTime reports 65 seconds. Clearing the time makes each
        // segment report once.
        if (playStartTime > 0L) {
            long playDuration = (System.currentTimeMillis() - playStartTime) / 1000;
            if (playerCallback != null) {
                playerCallback.onPlayEnd(playDuration);
            }
            playStartTime = 0L;
        }
    }

    /**
     * Bound to the url it was made for. Its xn callback moves to the UI thread and, while that url
     * is still current, stops the player and handles the failure as a proxy-mode error.
     */
    private class ProxyRequestErrorListener implements j {

        private final String mOriginUrl;

        ProxyRequestErrorListener(String originUrl) {
            mOriginUrl = originUrl;
        }

        @Override
        public void xn() {
            TaskScheduler.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A callback from an earlier url is ignored so it cannot stop a newer track.
                    if (!TextUtils.equals(mOriginUrl, mUrl)) {
                        return;
                    }
                    AppLog.debug(TAG, "shutdown cause by request Err");
                    stop();
                    handlePlayError(true);
                }
            });
        }
    }
}

/*
 * A floating treasure-box widget with three states taken from the bound task: a progress text, a
 * reward display, or a countdown with a growing bar. bindData must run before onShow and before
 * any click, because both read taskInfo directly. When the countdown ends, a worker-thread request
 * claims the reward. A status of "200" switches the box to the reward state, and any other outcome
 * shows a network toast. Timer and network callbacks post their UI work to the main handler. Night
 * drawables apply only inside the reader activity, which also registers the box for theme changes.
 */
package com.norveza.floatview.treasure;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskResult;
import com.bravadex.android.utils.task.TaskManager;
import com.google.gson.Gson;
import com.norveza.account2.AccountUtil;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.android.common.TaskScheduler;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.base.common.ProtocolState;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.browser.jsapi.model.TreasureTaskInfo;
import com.norveza.controller.main.R;
import com.norveza.controller.network.NetworkClient;
import com.norveza.controller.network.callback.RequestCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.RequestUtils;
import com.norveza.reader.NorvezaReaderActivity;
import com.norveza.service.external.SchemeRouter;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.statistics.StatisticsManager;
import com.norveza.support.appconfig.AppConfig;

public class TreasureBox extends RelativeLayout implements ISkinView, StyledFloatView {

    private final ImageView topImage;
    private final ImageView closeImage;
    private final ImageView bottomImage;
    private final ImageView progressImage;
    private final ImageView progressBgImage;
    private final TextView infoText;
    private final TextView rewardCoinText;
    private final TextView rewardText;
    private CountDownTimer countDownTimer;
    private TreasureTaskInfo taskInfo;
    private String pageName;
    /**
     * Kept across countdowns so that a later onShow resumes where the last timer stopped instead
     * of restarting from zero.
     */
    private int elapsedMillis = 0;
    /**
     * True only when the view is created in a NorvezaReaderActivity; it gates night-mode drawables
     * and theme updates.
     */
    private boolean isReaderMode;

    public TreasureBox(Context context) {
        this(context, null);
    }

    public TreasureBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreasureBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_treasure_box, this);

        topImage = findViewById(R.id.treasure_top);
        closeImage = findViewById(R.id.treasure_close);
        bottomImage = findViewById(R.id.treasure_bottom);
        progressImage = findViewById(R.id.treasure_progress);
        progressBgImage = findViewById(R.id.treasure_progress_bg);
        infoText = findViewById(R.id.info_text);
        rewardCoinText = findViewById(R.id.reward_coin_count);
        rewardText = findViewById(R.id.reward_text);

        // Closing only sets GONE. Unlike hide, the view stays in its parent, so detaching does not
        // happen here and any running timer keeps going.
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do anything only in the reward state (1): a click event is reported, then
                // jumpUrl is routed with an empty third argument.
                if (taskInfo.getState() == 1) {
                    reportClick();
                    SchemeRouter.route(getContext(), taskInfo.getJumpUrl(), "");
                }
            }
        });
        // Outside the reader activity no theme is applied and no observer is registered;
        // onDetachedFromWindow still calls unregisterObserver.
        if (context instanceof NorvezaReaderActivity) {
            isReaderMode = true;
            onThemeUpdate();
            SkinThemeManager.getInstance().registerObserver(this);
        }
    }

    @Override
    public void onThemeUpdate() {
        if (SkinConfigUtil.isNightModeEnabled()) {
            topImage.setImageResource(R.drawable.treasure_box_top_night);
            closeImage.setImageResource(R.drawable.treasure_box_close_night);
            bottomImage.setImageResource(R.drawable.treasure_box_bottom_night);
            progressImage.setImageResource(R.drawable.treasure_box_progress_night);
            // The progress background depends on whether the bar is shown: the partial background
            // goes with a visible bar, the full "total" background with a hidden one. This matches
            // the choices made in updateProgress and showProgressState.
            if (progressImage.getVisibility() == View.VISIBLE) {
                progressBgImage.setImageResource(R.drawable.treasure_box_progress_bg_night);
            } else {
                progressBgImage.setImageResource(R.drawable.treasure_box_progress_total_night);
            }
            rewardCoinText.setBackgroundResource(R.drawable.treasure_box_reward_coin_bg_night);
            rewardText.setBackgroundResource(R.drawable.treasure_box_reward_text_bg_night);

            infoText.setTextColor(0xff7c7976);
            rewardCoinText.setTextColor(0xff302420);
            rewardText.setTextColor(0xff302420);
        } else {
            topImage.setImageResource(R.drawable.treasure_box_top);
            closeImage.setImageResource(R.drawable.treasure_box_close);
            bottomImage.setImageResource(R.drawable.treasure_box_bottom);
            progressImage.setImageResource(R.drawable.treasure_box_progress);
            if (progressImage.getVisibility() == View.VISIBLE) {
                progressBgImage.setImageResource(R.drawable.treasure_box_progress_bg);
            } else {
                progressBgImage.setImageResource(R.drawable.treasure_box_progress_total);
            }
            rewardCoinText.setBackgroundResource(R.drawable.treasure_box_reward_coin_bg);
            rewardText.setBackgroundResource(R.drawable.treasure_box_reward_text_bg);

            infoText.setTextColor(0xffffffff);
            rewardCoinText.setTextColor(0xff9f4b10);
            rewardText.setTextColor(0xff9f4b10);
        }
    }

    public void bindData(TreasureTaskInfo taskInfo, String pageName) {
        this.taskInfo = taskInfo;
        this.pageName = pageName;
    }

    public void onShow() {
        // Any state other than 2 or 1 counts as the countdown state. An exposure event is reported
        // on every onShow, whatever the state.
        if (taskInfo.getState() == 2) { //进度态
            showProgressState();
        } else if (taskInfo.getState() == 1) { //奖励态
            showRewardState();
        } else {//倒计时状态
            // Duration is in seconds. With a duration of 30 and elapsedMillis of 12000, the timer
            // runs for 18000ms.
            startCountDown(elapsedMillis, taskInfo.getDuration() * 1000);
        }
        reportExposure();
    }

    /**
     * Removing the view from its parent detaches it when it is attached, which cancels the timer
     * and unregisters the theme observer in onDetachedFromWindow.
     */
    public void hide() {
        setVisibility(View.GONE);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    private void startCountDown(int fromMillis, final int totalMillis) {
        // Only one timer may drive elapsedMillis; a second live timer would make progress jump
        // back and forth.
        cancelCountDown();
        // The timer ticks every 100ms. If fromMillis already equals totalMillis, CountDownTimer
        // calls onFinish at once, so the reward request is sent again.
        countDownTimer = new CountDownTimer(totalMillis - fromMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The work is posted to the main handler, so the field and views change on
                        // the main thread. With a 30000ms total and 21000ms left, elapsed becomes
                        // 9000.
                        elapsedMillis = (int) (totalMillis - millisUntilFinished);
                        updateProgress(elapsedMillis, totalMillis);
                    }
                });
            }

            @Override
            public void onFinish() {
                TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Setting elapsed equal to total makes updateProgress take its finished
                        // branch, which hides the bar and claims the reward.
                        elapsedMillis = totalMillis;
                        updateProgress(totalMillis, totalMillis);
                    }
                });
            }
        };
        countDownTimer.start();
    }

    /**
     * The timer is set to null after cancelling, so calling this again does nothing.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountDown();
        SkinThemeManager.getInstance().unregisterObserver(this);
    }

    private void updateProgress(int elapsed, int total) {
        // Integer division rounds down, so 2500ms left shows as 2 between the countdown prefix and
        // suffix.
        int seconds = (total - elapsed) / 1000;
        infoText.setVisibility(View.VISIBLE);
        rewardCoinText.setVisibility(View.GONE);
        rewardText.setVisibility(View.GONE);
        infoText.setText(taskInfo.getCountdownPrefix() + seconds + taskInfo.getCountdownSuffix());

        // The timer reaches this branch through onFinish, where elapsed is set exactly to total.
        if (elapsed == total) {
            if (isReaderMode && SkinConfigUtil.isNightModeEnabled()) {
                progressBgImage.setImageResource(R.drawable.treasure_box_progress_total_night);
            } else {
                progressBgImage.setImageResource(R.drawable.treasure_box_progress_total);
            }
            progressImage.setVisibility(View.GONE);
            requestRewardTask();
        } else {
            if (isReaderMode && SkinConfigUtil.isNightModeEnabled()) {
                progressBgImage.setImageResource(R.drawable.treasure_box_progress_bg_night);
            } else {
                progressBgImage.setImageResource(R.drawable.treasure_box_progress_bg);
            }
            progressImage.setVisibility(View.VISIBLE);
            // The bar's width is the fraction of the box's width that has elapsed. For example,
            // 6000 of 30000ms in a 200px-wide box gives 40px. Before the first layout getWidth is
            // 0, so the bar stays at zero width.
            progressImage.getLayoutParams().width = elapsed * getWidth() / total;
            progressImage.requestLayout();
        }
    }

    private void requestRewardTask() {
        // When offline the reward is not requested and nothing retries it later; only the toast
        // appears.
        if (!NetworkUtils.isNetworkConnected()) {
            showNetworkError();
            return;
        }
        TaskManager taskManager = new TaskManager("requestOnTreasureTaskFinish").addTask(
                new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskContext) {
                        // AppConfig supplies the candidate hosts for the reward path, and the
                        // NetworkClient sends to them.
                        String[] hosts = AppConfig.getUrls("aggregate",
                                "/api/activity/v1/task/reward");
                        final RequestParams request = new RequestParams(false);
                        request.setNeedSign(true);
                        request.addParam("actTaskId", taskInfo.getTaskId());
                        request.addParam("userId", AccountUtil.getCurrentUserId());
                        request.addParams(ProtocolState.getCommonParams());
                        // Signing is turned on and the common protocol parameters are added before
                        // prepare, so that they are part of the prepared request.
                        RequestUtils.prepare(request);
                        NetworkClient.getInstance()
                                .sendRequest(hosts, request, new RequestCallback() {
                                    @Override
                                    public void onFailure(Throwable e) {
                                        TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showNetworkError();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(int httpCode, String responseStr) {
                                        // The response is parsed on the callback's thread, and
                                        // only the UI change is posted to the main handler.
                                        final Result parsedResult = new Gson()
                                                .fromJson(responseStr, Result.class);
                                        TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (parsedResult != null
                                                    && TextUtils.equals("200",
                                                        parsedResult.getStatus())) {
                                                    showReward();
                                                } else {
                                                    showNetworkError();
                                                }
                                            }
                                        });
                                    }
                                });
                        // The task result is not used; the outcome arrives only through the
                        // request callback.
                        return null;
                    }
                });
        taskManager.execute();
    }

    private void showReward() {
        showRewardState();
    }

    private void showNetworkError() {
        // The toast appears only when the box is on screen and belongs to the activity on top, so
        // a box on a background page stays silent.
        Activity topActivity = ActivityStack.getTopActivity();
        if (isShown() && topActivity == getContext()) {
            ToastUtils.showToast(getContext().getString(R.string.net_error_text));
        }
    }

    private void showRewardState() {
        // Storing state 1 makes later clicks route to jumpUrl and makes a later onShow redisplay
        // the reward instead of counting down again.
        taskInfo.setState(1); //奖励态
        infoText.setVisibility(View.GONE);
        rewardCoinText.setVisibility(View.VISIBLE);
        rewardText.setVisibility(View.VISIBLE);
        rewardCoinText.setText("+" + taskInfo.getRewardCoin());
        rewardText.setText(taskInfo.getRewardText());
    }

    /**
     * The progress state shows its text with no bar, over the full background.
     */
    private void showProgressState() {
        infoText.setVisibility(View.VISIBLE);
        rewardCoinText.setVisibility(View.GONE);
        rewardText.setVisibility(View.GONE);
        infoText.setText(taskInfo.getProgressText());
        progressImage.setVisibility(View.GONE);
        if (isReaderMode && SkinConfigUtil.isNightModeEnabled()) {
            progressBgImage.setImageResource(R.drawable.treasure_box_progress_total_night);
        } else {
            progressBgImage.setImageResource(R.drawable.treasure_box_progress_total);
        }
    }

    private void reportExposure() {
        StatisticsManager.ExposureEventBuilder exposureEventBuilder = new StatisticsManager.ExposureEventBuilder();
        exposureEventBuilder.setPage("page_main").setAction("page_profit_seetask_expo").addParam("from_tag", pageName);
        StatisticsManager.getInstance().report(exposureEventBuilder);
    }

    private void reportClick() {
        StatisticsManager.StatBuilder exposureEventBuilder = new StatisticsManager.StatBuilder();
        exposureEventBuilder.setPage("page_main").setAction("page_profit_seetask_clk").addParam("from_tag", pageName);
        StatisticsManager.getInstance().report(exposureEventBuilder);
    }

    @Override
    public int getStyle() {
        return 1;
    }
}

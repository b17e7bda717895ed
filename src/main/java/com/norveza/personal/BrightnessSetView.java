/*
 * Panel shown in a bottom dialog that lets the user pick system brightness, toggle automatic
 * brightness, or drag a seek bar. Each choice is written to the BrightnessManager singleton and
 * applied to the hosting Activity. refreshBrightnessState reads the manager's modes and redraws
 * the seek bar and buttons. It runs at inflation and on every BrightnessChangeEvent received while
 * the view is attached. In manual and system modes the seek bar holds a brightness level, but in
 * auto mode it holds an offset of progress minus 50. The static entry point shows the panel with
 * tips the first time night mode is on.
 */
package com.norveza.personal;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.android.brightness.BrightnessChangeEvent;
import com.norveza.android.brightness.BrightnessManager;
import com.norveza.android.brightness.LightSensorManager;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.y4.AutoLightGuideActivity;
import com.norveza.y4.view.BrightnessHelper;
import com.norveza.y4.view.NorvezaSettingBrightnessView;

public class BrightnessSetView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Cast to Activity in every BrightnessManager call, so the clicks and the seek bar work only
     * when the view is built with an Activity context.
     */
    private Context mContext;
    private SeekBar brightnessSeekBar;
    private TextView systemButton;
    private ToggleButton autoToggle;
    private TextView autoTipsView;
    private View shadowView;
    private View.OnClickListener closeListener;

    public BrightnessSetView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public BrightnessSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    protected void init() {
        LayoutInflater.from(mContext).inflate(R.layout.dialog_brightness_set_layout, this);
        brightnessSeekBar = findViewById(R.id.brightness_set_seekbar);
        systemButton = findViewById(R.id.brightness_set_system);
        autoToggle = findViewById(R.id.brightness_set_toggle_btn);
        autoTipsView = findViewById(R.id.brightness_set_auto_tips);
        shadowView = findViewById(R.id.brightness_set_shadow);
        // Night mode is checked only here at inflation, so a later change of night mode does not
        // update the shadow.
        if(SkinConfigUtil.isNightModeEnabled()){
            shadowView.setVisibility(GONE);
        }else{
            shadowView.setVisibility(VISIBLE);
        }
        // Listeners are bound before the first refresh, but the refresh's setProgress calls apply
        // no brightness because onProgressChanged ignores changes the user did not make.
        bindListeners();
        refreshBrightnessState();
    }

    public void showBrightnessTips(){
        findViewById(R.id.dialog_brightness_tips_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.dialog_brightness_line).setVisibility(View.VISIBLE);
    }

    public void bindListeners() {
        systemButton.setOnClickListener(this);
        autoToggle.setOnClickListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        autoTipsView.setOnClickListener(this);
    }

    /**
     * Mode priority is auto, then system, then manual. With auto on, the system button stays
     * unselected even when the system flag is also set.
     */
    public void refreshBrightnessState() {
        boolean useSystemBrightness = BrightnessManager.getInstance().isUseSystemBrightness();
        boolean autoBrightnessEnabled = BrightnessManager.getInstance().isUseAutoBrightness();
        int currentSystemBrightness = getSystemBrightnessValue();

        if (autoBrightnessEnabled) {
            // in auto mode the seek bar shows the offset shifted by 50
            int debounce = BrightnessManager.getInstance().getBrightnessDebounce();
            // A debounce of -20 shows as progress 30.
            brightnessSeekBar.setProgress(debounce + 50);
        } else if (useSystemBrightness) {
            brightnessSeekBar.setProgress(currentSystemBrightness);
        } else {
            int manualBrightness = BrightnessManager.getInstance().getScreenBrightness();
            brightnessSeekBar.setProgress(manualBrightness);
        }

        setSystemSelected(!autoBrightnessEnabled && useSystemBrightness);
        setAutoChecked(autoBrightnessEnabled);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.brightness_set_system) {
            BrightnessManager.getInstance().switchToSystemBrightness((Activity) mContext);
            brightnessSeekBar.setProgress(getSystemBrightnessValue());
            setSystemSelected(true);
            setAutoChecked(false);
        } else if (v.getId() == R.id.brightness_set_toggle_btn) {
            if (NorvezaSettingBrightnessView.isAutoBrightnessSupported()) {
                // A ToggleButton has already flipped its state when onClick runs, so checked here
                // means the user is turning auto on.
                if (autoToggle.isChecked()) {
                    // Seeds the light sensor's smoothed value with the level in use now, taken
                    // from either the system or the manual setting, before auto mode is enabled.
                    int currentBrightness = BrightnessManager.getInstance().isUseSystemBrightness()
                            ? getSystemBrightnessValue()
                            : BrightnessManager.getInstance().getScreenBrightness();
                    LightSensorManager.getInstance().setSmoothedBrightness(currentBrightness);
                    BrightnessManager.getInstance().enableAutoBrightness((Activity) mContext);
                    int brightnessDebounce = BrightnessManager.getInstance().getBrightnessDebounce();
                    brightnessSeekBar.setProgress(brightnessDebounce + 50);
                    setSystemSelected(false);
                } else {
                    toggleAutoBrightness();
                }
            } else {
                // When auto brightness is unsupported, the toggle is cleared and the previous
                // system or manual mode is restored, then a toast explains why.
                toggleAutoBrightness();
                ToastHelper.showShortToast(getResources().getString(R.string.menu_brightness_auto_not_support));
            }
        } else if (v.getId() == R.id.brightness_set_auto_tips) {
            AutoLightGuideActivity.start(getContext());
        }
    }

    /**
     * Leaves auto mode by switching back to whichever of system or manual the manager currently
     * flags, shows that mode's level and unchecks the toggle.
     */
    private void toggleAutoBrightness() {
        boolean useSystemBrightness = BrightnessManager.getInstance().isUseSystemBrightness();
        int nextBrightness;
        if (useSystemBrightness) {
            BrightnessManager.getInstance().switchToSystemBrightness((Activity) mContext);
            nextBrightness = getSystemBrightnessValue();
        } else {
            BrightnessManager.getInstance().switchToManualBrightness((Activity) mContext);
            nextBrightness = BrightnessManager.getInstance().getScreenBrightness();
        }
        brightnessSeekBar.setProgress(nextBrightness);
        setSystemSelected(useSystemBrightness);
        setAutoChecked(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips the programmatic setProgress calls from the refresh and click paths, so only drags
        // write brightness.
        if (!fromUser) {
            return;
        }
        applyBrightnessProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Applies the value on touch-down, so merely touching the bar in system mode switches to
        // manual at the current level.
        applyBrightnessProgress(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * In auto mode the progress becomes an offset: progress 70 stores a debounce of 20, and
     * progress 0 stores -50. Otherwise progress is the manual level, and a user in system mode is
     * first moved to manual so the drag takes effect.
     */
    private void applyBrightnessProgress(int progress) {
        boolean useSystemBrightness = BrightnessManager.getInstance().isUseSystemBrightness();
        boolean autoBrightnessEnabled = BrightnessManager.getInstance().isUseAutoBrightness();
        if (autoBrightnessEnabled) {
            BrightnessManager.getInstance().setBrightnessDebounce(progress - 50);
            BrightnessManager.getInstance().applyBrightness((Activity) mContext);
        } else {
            if (useSystemBrightness) {
                BrightnessManager.getInstance().switchToManualBrightness((Activity) mContext);
                setSystemSelected(false);
            }
            BrightnessManager.getInstance().setScreenBrightness(progress);
            BrightnessManager.getInstance().applyBrightness((Activity) mContext);
        }
    }

    /**
     * Reads the current system brightness as a percent from BrightnessHelper; callers feed it
     * straight into the seek bar.
     */
    private int getSystemBrightnessValue() {
        return BrightnessHelper.getBrightnessPercent(mContext);
    }

    private void setSystemSelected(boolean selected) {
        systemButton.setSelected(selected);
    }

    private void setAutoChecked(boolean checked) {
        autoToggle.setChecked(checked);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistering on detach, so events reach the panel only
        // while it is on screen.
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onEventMainThread(BrightnessChangeEvent event) {
        refreshBrightnessState();
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    /**
     * A non-Activity context is replaced by the top Activity from ActivityStack, because the view
     * and the dialog both use it as an Activity.
     */
    private static void showBrightnessDialog(Context context, boolean showTips) {
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = ActivityStack.getTopActivity();
        }
        BrightnessSetView brightnessSetView = new BrightnessSetView(activity);
        if(showTips){
            brightnessSetView.showBrightnessTips();
        }
        final SqAlertDialog dialog = new SqAlertDialog.Builder(activity)
                .setTitleViewVisible(false)
                .setGravity(Gravity.BOTTOM)
                .setContentView2(brightnessSetView)
                .setDialogStyle(R.style.brightness_set_dialog)
                .setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)))
                .show2();
        // Set after show2 because the listener needs the dialog instance to dismiss it.
        brightnessSetView.setOnCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static void showBrightnessGuideIfNeeded(Context context) {
        // The first-night-mode flag is cleared after the dialog is shown, so the guide appears at
        // most once until something sets the flag again.
        if (SkinConfigUtil.isFirstNightMode() && SkinConfigUtil.isNightModeEnabled()) {
            showBrightnessDialog(context, true);
            SkinConfigUtil.setFirstNightMode(false);
        }
    }

}

/*
 * Bottom-sheet panel that lets the user pick system, automatic or manual screen brightness through
 * BrightnessManager. The static show helpers build the view and wrap it in a bottom-aligned
 * Dialog. init inflates the layout, wires the listeners and calls refreshState so the seek bar,
 * the system label and the auto toggle mirror the manager's current mode. Taps in onClick and
 * drags on the bar write the mode or level back to the manager. BrightnessChangeEvents received
 * between attach and detach re-run refreshState, so the panel follows changes made elsewhere.
 */
package com.norveza.activity.personal.brightness;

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

import com.bravadex.android.utils.event.bus.EventBusHelper;
import com.norveza.android.app.TopActivityHolder;
import com.norveza.android.brightness.BrightnessChangeEvent;
import com.norveza.android.brightness.BrightnessHelper;
import com.norveza.android.brightness.BrightnessManager;
import com.norveza.android.ui.dialog.Dialog;
import com.norveza.base.common.util.ToastUtils;
import com.norveza.controller.main.R;
import com.norveza.skin.util.SkinUtils;
import com.norveza.y4.AutoLightGuideActivity;
import com.norveza.y4.view.ScreenBrightnessUtils;
import com.norveza.y4.view.NorvezaSettingBrightnessView;

public class BrightnessSetView extends FrameLayout implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private static final int MAX_PROGRESS = 100;

    /**
     * Every BrightnessManager switch and apply call casts this context to Activity, so the view
     * must be built with an Activity context, as showDialog does.
     */
    private Context mContext;
    private SeekBar brightnessSeekBar;
    private TextView systemTextView;
    private ToggleButton autoToggle;
    private TextView autoTipsView;
    private View.OnClickListener closeListener;
    private View shadowView;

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
        brightnessSeekBar = (SeekBar) findViewById(R.id.brightness_set_seekbar);
        systemTextView = (TextView) findViewById(R.id.brightness_set_system);
        autoToggle = (ToggleButton) findViewById(R.id.brightness_set_toggle_btn);
        autoTipsView = (TextView) findViewById(R.id.brightness_set_auto_tips);
        shadowView = findViewById(R.id.brightness_set_shadow);
        // The shadow is drawn only in day mode; night mode hides it.
        if (SkinUtils.isNightMode()) {
            shadowView.setVisibility(GONE);
        } else {
            shadowView.setVisibility(VISIBLE);
        }

        bindListeners();
        // Listeners are bound before refreshState runs, but its setProgress calls reach
        // onProgressChanged with fromUser false, so they do not write back to the manager.
        refreshState();
    }

    public void showBrightnessTips() {
        findViewById(R.id.dialog_brightness_tips_layout).setVisibility(VISIBLE);
        findViewById(R.id.dialog_brightness_line).setVisibility(VISIBLE);
    }

    public void bindListeners() {
        systemTextView.setOnClickListener(this);
        autoToggle.setOnClickListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        autoTipsView.setOnClickListener(this);
    }

    /**
     * Auto mode takes precedence, then system, then manual. Auto shows the offset shifted by 50,
     * so an offset of -10 gives progress 40. System shows the value read from
     * ScreenBrightnessUtils, and manual shows the manager's stored level. The system label is
     * selected only when system mode is on and auto is off.
     */
    public void refreshState() {
        BrightnessManager brightnessManager = BrightnessManager.getInstance();
        boolean isSystem = brightnessManager.isSystemBrightness();
        boolean isAuto = brightnessManager.isAutoBrightness();
        int mBrightness = getSystemBrightnessValue();
        if (isAuto) {
            // In auto mode the bar shows an offset around its midpoint
            int autoProgress = brightnessManager.getAutoBrightnessOffset();
            int seekbarProgress = autoProgress + 50;
            brightnessSeekBar.setProgress(seekbarProgress);
        } else if (isSystem) {
            brightnessSeekBar.setProgress(mBrightness);
        } else {
            brightnessSeekBar.setProgress(brightnessManager.getBrightness());
        }
        setSystemSelected(!isAuto && isSystem);
        setAutoChecked(isAuto);
    }

    @Override
    public void onClick(View view) {
        BrightnessManager brightnessManager = BrightnessManager.getInstance();
        if (view.getId() == R.id.brightness_set_system) {
            // Choosing system mode moves the bar to the current system value and clears the auto
            // toggle.
            brightnessManager.switchToSystem((Activity) mContext);
            brightnessSeekBar.setProgress(getSystemBrightnessValue());

            setSystemSelected(true);
            setAutoChecked(false);
        } else if (view.getId() == R.id.brightness_set_toggle_btn) {
            if (NorvezaSettingBrightnessView.isAutoBrightnessSupported()) {
                // A ToggleButton flips its checked state before the click listener runs, so this
                // reads the state the user just chose.
                if (autoToggle.isChecked()) {
                    int lastToggleBrightness;
                    boolean isSystem = brightnessManager.isSystemBrightness();
                    // The level in effect before auto mode is saved through BrightnessHelper
                    // before switching. It comes from the system value or the manual setting.
                    if (isSystem) {
                        lastToggleBrightness = getSystemBrightnessValue();
                    } else {
                        lastToggleBrightness = brightnessManager.getBrightness();
                    }
                    BrightnessHelper.getInstance().setLastBrightness(lastToggleBrightness);
                    brightnessManager.switchToAuto((Activity) mContext);
                    int autoProgress = brightnessManager.getAutoBrightnessOffset();
                    int seekbarProgress = autoProgress + 50;
                    brightnessSeekBar.setProgress(seekbarProgress);
                    setSystemSelected(false);
                } else {
                    // Turning auto off returns to whichever of system or manual mode the manager
                    // reports.
                    applyBrightnessMode();
                }
            } else {
                // Without auto brightness support, applyBrightnessMode forces the toggle back off
                // and a toast explains why.
                applyBrightnessMode();
                ToastUtils.showToast(getResources().getString(R.string.menu_brightness_auto_not_support));
            }
        } else if (view.getId() == R.id.brightness_set_auto_tips) {
            AutoLightGuideActivity.start(getContext());
        }
    }

    /**
     * Re-applies the non-auto mode the manager currently reports, moves the bar to that mode's
     * level and clears the auto toggle.
     */
    private void applyBrightnessMode() {
        int toggleBrightness;

        BrightnessManager brightnessManager = BrightnessManager.getInstance();
        boolean isSystem = brightnessManager.isSystemBrightness();
        if (isSystem) {
            brightnessManager.switchToSystem((Activity) mContext);
            toggleBrightness = getSystemBrightnessValue();
        } else {
            brightnessManager.switchToManual((Activity) mContext);
            toggleBrightness = brightnessManager.getBrightness();
        }
        brightnessSeekBar.setProgress(toggleBrightness);

        setSystemSelected(isSystem);
        setAutoChecked(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from refreshState and onClick arrive here with fromUser false and are
        // skipped, so only user drags change brightness.
        if (!fromUser)
            return;
        setBrightnessProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching the bar applies its current position at once, so in system mode a tap alone
        // switches to manual at that level.
        setBrightnessProgress(seekBar.getProgress());
    }

    /**
     * In auto mode the progress becomes an offset around 50, so progress 70 sets an offset of 20.
     * Otherwise it is stored as the manual level, after first leaving system mode and deselecting
     * the system label if needed. Both paths end with applyBrightness on the host Activity.
     */
    private void setBrightnessProgress(int progress) {
        BrightnessManager brightnessManager = BrightnessManager.getInstance();
        boolean isSystem = brightnessManager.isSystemBrightness();
        if (brightnessManager.isAutoBrightness()) {
            int autoProgress = progress - 50;
            brightnessManager.setAutoBrightnessOffset(autoProgress);

            brightnessManager.applyBrightness((Activity) mContext);
        } else {
            if (isSystem) {
                brightnessManager.switchToManual((Activity) mContext);
                setSystemSelected(false);
            }
            brightnessManager.setBrightness(progress);
            brightnessManager.applyBrightness((Activity) mContext);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private int getSystemBrightnessValue() {
        return ScreenBrightnessUtils.getSystemBrightness(mContext);
    }

    private void setSystemSelected(boolean selected) {
        systemTextView.setSelected(selected);
    }

    private void setAutoChecked(boolean checked) {
        autoToggle.setChecked(checked);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached to a window, so
        // BrightnessChangeEvents refresh the panel only during that time.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    @com.bravadex.android.utils.event.Subscribe
    public void onEventMainThread(BrightnessChangeEvent event) {
        refreshState();
    }

    public void setOnCloseListener(OnClickListener listener){
        this.closeListener = listener;
    }

    public static void show(Context context) {
        showDialog(context, false);
    }

    private static void showDialog(Context context, boolean showTips) {
        // A non-Activity context falls back to the top Activity from TopActivityHolder, because
        // both the view and the Dialog are built from an Activity.
        final Activity activity = (context instanceof Activity)
                ? (Activity) context : TopActivityHolder.getTopActivity();
        BrightnessSetView brightnessSetView = new BrightnessSetView(activity);
        if (showTips) {
            brightnessSetView.showBrightnessTips();
        }
        // The panel sits at the bottom of the screen over a transparent background, with no title.
        final Dialog dialog = new Dialog.Builder(activity)
                .setShowTitle(false)
                .setGravity(Gravity.BOTTOM)
                .setContentView(brightnessSetView).setStyle(R.style.brightness_set_dialog)
                .setBackground(new ColorDrawable(activity.getResources().getColor(R.color.transparent)))
                .show();

        // The close listener is set after show and dismisses this dialog.
        brightnessSetView.setOnCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static void showAutoGuideIfNeeded(Context context) {
        // The tips variant appears only in night mode while the tip flag is set. Clearing the flag
        // right after means it shows at most once until the flag is set again.
        if (SkinUtils.shouldShowBrightnessTips() && SkinUtils.isNightMode()) {
            showDialog(context, true);
            SkinUtils.setShowBrightnessTips(false);
            return;
        }
    }

}

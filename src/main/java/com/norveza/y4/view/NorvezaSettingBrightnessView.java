/*
 * Shows the reader's brightness menu: a seek bar, a system-brightness label, an auto-brightness
 * toggle and a tips link that opens AutoLightGuideActivity. The BrightnessManager singleton holds
 * the active mode; this view reads it to decide what the seek bar means and writes user changes
 * back. In auto mode the bar shows the debounce offset plus 50, in system mode the cached system
 * percentage, and otherwise the manual screen brightness. The hosting Context must be an Activity
 * because the manager calls cast it, and system brightness changes arrive through EventBus only
 * while the view is attached.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.brightness.BrightnessChangeEvent;
import com.norveza.android.brightness.BrightnessManager;
import com.norveza.android.brightness.LightSensorManager;
import com.norveza.android.ui.seekbar.IndicatorSeekBar;
import com.norveza.android.ui.seekbar.IndicatorSeekBarListener;
import com.norveza.android.ui.seekbar.SeekBarEvent;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.y4.AutoLightGuideActivity;
import com.norveza.y4.reader.ReaderPageController;

public class NorvezaSettingBrightnessView extends LinearLayout implements View.OnClickListener,
        IndicatorSeekBarListener {

    /**
     * Context given at construction; cast to Activity for each BrightnessManager call that takes
     * one.
     */
    private Context mContext;

    private IndicatorSeekBar brightnessSeekBar;

    private ReaderPageController controller;

    /**
     * Optional extra listener; this view handles seek bar events first and then forwards them to
     * it.
     */
    private IndicatorSeekBarListener seekBarListener;
    private TextView systemBrightnessText, autoBrightnessTips, autoBrightnessTitle;
    private ToggleButton autoBrightnessToggle;
    private View brightnessLayout, autoBrightnessLayout;
    /**
     * Cached system brightness percentage, with -1 meaning not read yet; only
     * getSystemBrightnessValue's first read and onSystemBrightnessChanged write it.
     */
    private int systemBrightnessCache = -1;


    public NorvezaSettingBrightnessView(Context context) {
        super(context);
        init(context);
    }

    public NorvezaSettingBrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NorvezaSettingBrightnessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.y4_view_stub_menu_brightness, this, true);
        brightnessLayout = findViewById(R.id.y4_view_menu_brightness_lin);
        autoBrightnessLayout = findViewById(R.id.y4_view_menu_auto_brightness_lin);
        brightnessSeekBar = (IndicatorSeekBar) findViewById(R.id.y4_view_menu_setting_brightness_seekbar);
        systemBrightnessText = (TextView) findViewById(R.id.y4_view_menu_setting_brightness_system);
        autoBrightnessToggle = (ToggleButton) findViewById(R.id.y4_view_menu_setting_brightness_auto_toggle_btn);
        autoBrightnessTitle = (TextView) findViewById(R.id.y4_view_menu_setting_brightness_auto_title);
        autoBrightnessTips = (TextView) findViewById(R.id.y4_view_menu_setting_brightness_auto_tips);
        bindClickListeners();
    }

    public void bindController(ReaderPageController controller) {
        this.controller = controller;
    }

    public void bindClickListeners() {
        systemBrightnessText.setOnClickListener(this);
        autoBrightnessToggle.setOnClickListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        autoBrightnessTips.setOnClickListener(this);
    }

    public void setOnSeekBarChangeListener(IndicatorSeekBarListener listener) {
        this.seekBarListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.y4_view_menu_setting_brightness_system) {//系统亮度
            // Moves the bar to the cached system value and unchecks the toggle, so the system
            // label and the auto toggle are not shown active together.
            BrightnessManager.getInstance().switchToSystemBrightness((Activity) mContext);
            brightnessSeekBar.setProgress(getSystemBrightnessValue());
            setSystemSelected(true);
            setAutoToggleChecked(false);
        } else if (v.getId() == R.id.y4_view_menu_setting_brightness_auto_toggle_btn) {//自动亮度
            if (isAutoBrightnessSupported()) {
                // A ToggleButton flips its checked state before the click listener runs, so
                // isChecked here is the state the user just chose.
                if (autoBrightnessToggle.isChecked()) {
                    // Seeds the light-sensor smoothing with the brightness in effect before the
                    // switch: the system percentage if system mode is on, else the manual screen
                    // value.
                    int current = BrightnessManager.getInstance().isUseSystemBrightness() ? getSystemBrightnessValue() : BrightnessManager.getInstance().getScreenBrightness();
                    LightSensorManager.getInstance().setSmoothedBrightness(current);//设置平滑的值为当前亮度值
                    BrightnessManager.getInstance().enableAutoBrightness((Activity) mContext);//使用自动亮度
                    // A debounce of -20 puts the bar at 30, and applyBrightness turns a bar value
                    // back into a debounce with value - 50.
                    int brightnessDebounceTmp = BrightnessManager.getInstance().getBrightnessDebounce();
                    brightnessSeekBar.setProgress(brightnessDebounceTmp + 50);//50是输入的补偿，保证不为负数
                    setSystemSelected(false);
                } else {
                    switchToManualBrightness();
                }
                // The tracking event is sent for both toggle directions, but not on models where
                // auto brightness is unsupported.
                TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
                ctrlEvent.setPageId("page_read").setActionId("brightness_cl_auto_adaption").prepare();
                TrackerManager.getInstance().track(ctrlEvent);
            } else { // 不支持自动亮度，手动设置为手动亮度，toast提示
                switchToManualBrightness();
                ToastHelper.showShortToast(getResources().getString(R.string.menu_brightness_auto_not_support));
            }
        } else if (v.getId() == R.id.y4_view_menu_setting_brightness_auto_tips) {
            AutoLightGuideActivity.start(getContext());
        }
    }

    /**
     * Applies a seek bar value according to the current mode, then sends a brightness_adjust
     * tracking event on every call. In auto mode the value becomes the debounce offset, so 70
     * gives 20. Otherwise it is the manual screen brightness, and system mode, if on, is switched
     * off first.
     */
    private void applyBrightness(int value) {
        boolean isSystem = BrightnessManager.getInstance().isUseSystemBrightness();
        if (BrightnessManager.getInstance().isUseAutoBrightness()) { // 自动调节阅读器的亮度
            BrightnessManager.getInstance().setBrightnessDebounce(value - 50);
            BrightnessManager.getInstance().applyBrightness((Activity) mContext);
        } else { // 手动调节值为亮度值
            if (isSystem) { // 取消系统亮度
                BrightnessManager.getInstance().switchToManualBrightness((Activity) mContext);
                setSystemSelected(false);
            }
            BrightnessManager.getInstance().setScreenBrightness(value);
            BrightnessManager.getInstance().applyBrightness((Activity) mContext);
        }
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId("page_read").setActionId("brightness_adjust").prepare();
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * Leaves auto mode by re-applying system or manual brightness, chosen by
     * isUseSystemBrightness, and moves the bar to that mode's value; the toggle is unchecked in
     * both cases.
     */
    private void switchToManualBrightness() {
        boolean isSystem = BrightnessManager.getInstance().isUseSystemBrightness();
        int brightness;
        if (isSystem) {
            BrightnessManager.getInstance().switchToSystemBrightness((Activity) mContext);
            brightness = getSystemBrightnessValue();
        } else {
            BrightnessManager.getInstance().switchToManualBrightness((Activity) mContext);
            brightness = BrightnessManager.getInstance().getScreenBrightness();
        }
        brightnessSeekBar.setProgress(brightness);
        setSystemSelected(isSystem);
        setAutoToggleChecked(false);
    }

    @Override
    public void onSeekBarChanged(SeekBarEvent event) {
        // Only user-made changes are handled; forwarding happens for any seek bar reporting here,
        // while applyBrightness is limited to the brightness bar.
        if (event != null && event.fromUser) {
            if (event.view.getId() == R.id.y4_view_menu_setting_brightness_seekbar) {
                applyBrightness(event.progress);
            }
            if (null != seekBarListener) {
                seekBarListener.onSeekBarChanged(event);
            }
        }
    }

    @Override
    public void onProgressStart(IndicatorSeekBar seekBar) {
        if (seekBar.getId() == R.id.y4_view_menu_setting_brightness_seekbar) {
            // The bar's current value is applied when tracking starts, before any change event
            // arrives.
            applyBrightness(seekBar.getProgress());
        }
        if (null != seekBarListener) {
            seekBarListener.onProgressStart(seekBar);
        }
    }

    @Override
    public void onProgressStop(IndicatorSeekBar seekBar) {
        // Stopping only forwards, because the value was already applied by the start and change
        // events.
        if (null != seekBarListener) {
            seekBarListener.onProgressStop(seekBar);
        }
    }

    /**
     * Syncs the bar and controls with the manager. Auto takes precedence over system, so the
     * system label is selected only when auto is off and system is on.
     */
    public void refreshBrightnessState() {
        boolean isSystem = BrightnessManager.getInstance().isUseSystemBrightness();
        boolean isAuto = BrightnessManager.getInstance().isUseAutoBrightness();
        int systemValue = getSystemBrightnessValue();
        if (isAuto) {
            int brightnessDebounceTmp = BrightnessManager.getInstance().getBrightnessDebounce();
            brightnessSeekBar.setProgress(brightnessDebounceTmp + 50);// 50是给修正值预留值
        } else if (isSystem) {
            brightnessSeekBar.setProgress(systemValue);
        } else {
            brightnessSeekBar.setProgress(BrightnessManager.getInstance().getScreenBrightness());
        }
        setSystemSelected(!isAuto && isSystem);
        setAutoToggleChecked(isAuto);
    }

    private int getSystemBrightnessValue() {
        // Reads the system percentage once; later calls return the cache until
        // onSystemBrightnessChanged replaces it.
        if (-1 == systemBrightnessCache) {
            systemBrightnessCache = BrightnessHelper.getBrightnessPercent(mContext);
        }
        return systemBrightnessCache;
    }

    private void setSystemSelected(boolean select) {
        systemBrightnessText.setSelected(select);
    }

    private void setAutoToggleChecked(boolean check) {
        autoBrightnessToggle.setChecked(check);
    }

    /**
     * Re-reads the system percentage and refreshes the controls only when it differs from the
     * cache; with 40 cached and 40 read, nothing happens.
     */
    public void onSystemBrightnessChanged() {
        int systemBrightnessValue = BrightnessHelper.getBrightnessPercent(mContext);
        if (systemBrightnessCache != systemBrightnessValue) {
            systemBrightnessCache = systemBrightnessValue;
            refreshBrightnessState();
        }
    }

    // 判断设置是否支持自动亮度
    public static boolean isAutoBrightnessSupported() {
        // Returns false only for two device models matched against Build.MODEL ignoring case;
        // every other model counts as supported.
        String model = Build.MODEL;
        return ("r3".equalsIgnoreCase(model) || "Lenovo A320t".equalsIgnoreCase(model)) ? false : true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering while attached lets onEventMainThread receive BrightnessChangeEvent; the
        // detach override unregisters it.
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    /**
     * Every BrightnessChangeEvent triggers a re-read of the system value, but the controls refresh
     * only if that value changed.
     */
    @Subscribe
    public void onEventMainThread(BrightnessChangeEvent event) {
        onSystemBrightnessChanged();
    }
}

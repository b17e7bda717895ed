/*
 * Shows the reader's auto page-turning menu: two mode labels (simulation and smooth), a stop
 * action, and speed buttons with a speed label. bindController must run before any click or
 * setVisibility call, because those use the ReaderPageController without a null check. It loads
 * the saved mode and speed from ReadSettings and sets the menu flag. Mode and stop clicks drive
 * the controller, write the speed back to ReadSettings and then call the finish listener. Speed
 * clicks and syncSpeedUp/syncSpeedDown take the new speed from the controller and mirror it in the
 * label and button states, and showing or hiding the view pauses or resumes auto turning.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.base.toast.ToastHelper;
import com.norveza.y4.common.file.ReadSettings;
import com.norveza.y4.reader.ReaderPageController;

/**
 * 自动翻页view
 */
public class NorvezaSettingAutoScrollView extends LinearLayout implements View.OnClickListener {
    private ImageView speedAddButton;
    private ImageView speedReduceButton;
    private TextView speedText;
    private TextView smoothModeText, simulateModeText, stopReadText;
    private View stopLine;
    /**
     * Last speed this view knows of, taken from ReadSettings or from the controller's raise/reduce
     * results; syncSpeedUp and syncSpeedDown compare the controller's answer against it to tell
     * whether a step had any effect.
     */
    private int speed;

    /**
     * Mode currently shown as selected; a click on the label matching it is ignored by onClick.
     */
    private AutoPageTurningMode pageTurningMode;

    /**
     * Set to true by bindController and cleared by a stop click or by saveSpeedAndHideMenu while
     * auto turn runs; read through isAutoMenuShown.
     */
    private boolean menuShown;

    public NorvezaSettingAutoScrollView(Context context) {
        super(context);
        init(context);
    }

    public NorvezaSettingAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NorvezaSettingAutoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private ReaderPageController autoTurnController;

    public void bindController(ReaderPageController controller) {
        autoTurnController = controller;
        // The stored value is mapped through AutoPageTurningMode.getPageTurningMode; if it maps to
        // neither simulation nor smooth, setAutoModeSelected leaves both labels unchanged.
        pageTurningMode = AutoPageTurningMode.getPageTurningMode(ReadSettings.getInstance(getContext()).getAutoPageTurning());
        setAutoModeSelected(pageTurningMode);

        // 速度为对应的index
        speed = ReadSettings.getInstance(getContext()).getAutoSpeed();
        // Only the label is updated here; the add and reduce buttons keep their enabled state
        // until setSpeed runs.
        speedText.setText(String.valueOf(speed));
        setAutoMenuShow(true);
    }

    private OnAutoScrollFinishListener listener;

    public void setOnAutoScrollFinishListener(OnAutoScrollFinishListener listener) {
        this.listener = listener;
    }


    private void init(Context context) {
        // Inflates with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.y4_view_stub_menu_autoscroll, this, true);
        speedAddButton = (ImageView) findViewById(R.id.y4_view_menu_setting_speed_add);
        speedReduceButton = (ImageView) findViewById(R.id.y4_view_menu_speed_reduce);
        speedText = (TextView) findViewById(R.id.y4_view_menu_setting_speed_show);
        smoothModeText = (TextView) findViewById(R.id.auto_smooth);
        simulateModeText = (TextView) findViewById(R.id.auto_simulate);
        stopReadText = (TextView) findViewById(R.id.stop_auto_read);
        stopLine = findViewById(R.id.stopline);

        simulateModeText.setOnClickListener(this);
        smoothModeText.setOnClickListener(this);
        stopReadText.setOnClickListener(this);
        speedAddButton.setOnClickListener(this);
        speedReduceButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
    }

    /**
     * Re-reads the stored speed; like bindController it updates only the label, not the button
     * states.
     */
    public void refreshSpeed() {
        speed = ReadSettings.getInstance(getContext()).getAutoSpeed();
        speedText.setText(String.valueOf(speed));
    }

    /**
     * Selects exactly one of the two mode labels; any other mode value changes neither.
     */
    private void setAutoModeSelected(AutoPageTurningMode autoPageTurningMode) {
        if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SIMULATION) {
            smoothModeText.setSelected(false);
            simulateModeText.setSelected(true);
        } else if (autoPageTurningMode == AutoPageTurningMode.AUTO_MODE_SMOOTH) {
            smoothModeText.setSelected(true);
            simulateModeText.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.auto_simulate) {
            // 自动翻页仿真模式
            if (pageTurningMode != AutoPageTurningMode.AUTO_MODE_SIMULATION) {
                autoTurnController.setAutoTurnMode(AutoPageTurningMode.AUTO_MODE_SIMULATION, false);
                // Recording the new mode makes a second click on the same label fall through the
                // check above.
                pageTurningMode = AutoPageTurningMode.AUTO_MODE_SIMULATION;

                autoTurnController.setBrightness(1);

                // Writing the speed and reading it back leaves the field holding whatever
                // ReadSettings keeps for it.
                ReadSettings.getInstance(getContext()).setAutoSpeed(speed);
                speed = ReadSettings.getInstance(getContext()).getAutoSpeed();

                // This persists the speed and clears the menu flag only while auto turn runs.
                saveSpeedAndHideMenu();
                if (listener != null) {
                    // The listener fires only when the mode really changed.
                    listener.onAutoScrollFinish();
                }
                setAutoModeSelected(AutoPageTurningMode.AUTO_MODE_SIMULATION);
            }
        } else if (v.getId() == R.id.auto_smooth) {
            // 自动翻页平滑模式
            if (pageTurningMode != AutoPageTurningMode.AUTO_MODE_SMOOTH) {
                autoTurnController.setAutoTurnMode(AutoPageTurningMode.AUTO_MODE_SMOOTH, false);
                pageTurningMode = AutoPageTurningMode.AUTO_MODE_SMOOTH;

                autoTurnController.setBrightness(1);

                ReadSettings.getInstance(getContext()).setAutoSpeed(speed);
                speed = ReadSettings.getInstance(getContext()).getAutoSpeed();

                saveSpeedAndHideMenu();
                if (listener != null) {
                    listener.onAutoScrollFinish();
                }
                setAutoModeSelected(AutoPageTurningMode.AUTO_MODE_SMOOTH);
            }
        } else if (v.getId() == R.id.stop_auto_read) {
            // 关闭自动阅读
            autoTurnController.stopAutoTurning();
            // The menu flag is cleared here in every mode, while saveSpeedAndHideMenu does so only
            // while auto turn runs.
            setAutoMenuShow(false);
            saveSpeedAndHideMenu();
            if (listener != null) {
                listener.onAutoScrollFinish();
            }
        } else if (v.getId() == R.id.y4_view_menu_speed_reduce) {
            // The controller applies the step and returns the resulting speed; setSpeed then
            // updates the label and which buttons are enabled.
            speed = autoTurnController.reduceAutoTurnSpeed();
            setSpeed(speed);
            speedText.setText(String.valueOf(speed));
        } else if (v.getId() == R.id.y4_view_menu_setting_speed_add) {
            speed = autoTurnController.raiseAutoTurnSpeed();
            setSpeed(speed);
            speedText.setText(String.valueOf(speed));
        }
    }

    /**
     * Raises the speed from outside the menu and reports it in a toast. If the controller returns
     * the cached speed, the step had no effect: with speed 10 and raiseAutoTurnSpeed returning 10,
     * only the unless-shown toast appears and nothing else is updated.
     */
    public void syncSpeedUp() {
        int syncSpeed = autoTurnController.raiseAutoTurnSpeed();
        // Equal values mean no change, so showShortToastUnlessShown is used here instead of the
        // showShortToast of the changed branch.
        if (syncSpeed == speed) {
            // 已经是最大速度
            ToastHelper.showShortToastUnlessShown(getContext()
                    .getString(com.norveza.y4.R.string.auto_scroll_speed) + syncSpeed);
        } else {
            speed = syncSpeed;
            ToastHelper.showShortToast(getContext()
                    .getString(com.norveza.y4.R.string.auto_scroll_speed) + syncSpeed);
            setSpeed(speed);
            speedText.setText(String.valueOf(speed));
        }
    }

    /**
     * Mirror of syncSpeedUp using reduceAutoTurnSpeed. When the value is unchanged, the lower limit is
     * reached.
     */
    public void syncSpeedDown() {
        int syncSpeed = autoTurnController.reduceAutoTurnSpeed();
        if (syncSpeed == speed) {
            // 已经是最小速度
            ToastHelper.showShortToastUnlessShown(getContext()
                    .getString(com.norveza.y4.R.string.auto_scroll_speed) + syncSpeed);
        } else {
            speed = syncSpeed;
            ToastHelper.showShortToast(getContext()
                    .getString(com.norveza.y4.R.string.auto_scroll_speed) + syncSpeed);
            setSpeed(speed);
            speedText.setText(String.valueOf(speed));
        }
    }

    /**
     * Stores and shows the speed, and enables the buttons for a range of 1 to 10. A value of 10 or
     * more disables add, 1 or less disables reduce, and a value such as 5 leaves both enabled.
     * Values outside the range are kept as given, not clamped.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        speedText.setText(String.valueOf(this.speed));
        if (this.speed >= 10) {
            speedAddButton.setEnabled(false);
            speedReduceButton.setEnabled(true);
        } else if (this.speed <= 1) {
            speedAddButton.setEnabled(true);
            speedReduceButton.setEnabled(false);
        } else {
            speedAddButton.setEnabled(true);
            speedReduceButton.setEnabled(true);
        }
    }

    /**
     * When auto turn is not running nothing is saved and the menu flag stays set.
     */
    public void saveSpeedAndHideMenu() {
        // isAutoTurn is checked at call time, so after a stop click whether anything is saved
        // depends on the state stopAutoTurning left.
        if (autoTurnController.isAutoTurn()) {
            ReadSettings.getInstance(getContext()).setAutoSpeed(speed);
            setAutoMenuShow(false);
        }
    }

    /**
     * Callback fired after a mode change or a stop click; it is package-private, so only classes
     * in this package can implement it.
     */
    interface OnAutoScrollFinishListener {
        void onAutoScrollFinish();
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility is applied first. Then VISIBLE pauses auto turning, while INVISIBLE and GONE
        // both resume it, which needs bindController to have run.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            autoTurnController.pauseAutoTurn();
        } else {
            autoTurnController.resumeAutoTurn();
        }
    }

    private void setAutoMenuShow(boolean show) {
        menuShown = show;
    }

    public boolean isAutoMenuShown() {
        return menuShown;
    }

}

/*
 * Settings screen opened from the reader: it edits a MoreReadSettingData passed in the launching
 * intent and hands it back as the activity result. onCreate reads the extras, binds the views and
 * copies the starting values into fields. It then paints the views with applySettings and only
 * after that attaches listeners, so the initial setChecked calls raise no change events. Each
 * click or toggle updates readSettingData and calls saveResult, which puts the data and the change
 * flags (isScreenTime, isVolumeChanged, isTurnPageFixed, isAutoBuyChanged) into the same intent. A
 * keep-screen choice needs the write-settings permission, and onActivityResult retries it once the
 * system settings screen returns.
 */
package com.norveza.y4;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravadex.android.utils.settings.WriteSettingsHelper;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.reader.bean.MoreReadSettingData;
import com.norveza.android.reader.bean.SimpleModeSettingData;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.utils.PermissionRequester;
import com.norveza.android.utils.PermissionUIHelper;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.support.global.AppLog;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.report.ReportFactory;
import com.norveza.y4.report.ReportPanel;

/**
 * Acts as the one click and checked-change listener for all option views and dispatches on the
 * view id.
 */
public class MoreReadSettingActivity extends ActionBarActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    // Keep-screen time options
    private TextView keepTime1Text;
    private TextView keepTime2Text;
    private TextView keepTimeSystemText;
    private TextView keepTimeForeverText;
    // Space style
    private ImageView spaceStyle1Image;
    private ImageView spaceStyle2Image;
    private ImageView spaceStyle3Image;
    private TextView spaceStyleDefaultText;
    // Seekbar Range
    private TextView seekbarRangeChapterText;
    private TextView seekbarRangeBookText;

    // Reading progress
    private TextView readingProgressChapterText;
    private TextView readingProgressBookText;

    // Volume key and tap page turning
    private ToggleButton voiceToggle;
    private ToggleButton nextPageToggle;

    private ToggleButton showNotificationToggle;

    private RelativeLayout autoBuyLayout;
    private ToggleButton autoBuyToggle;

    private String bookName, chapterName, authorName;
    private int bookType, bookSubType;

    /**
     * Keep-screen time in milliseconds as received (300000, 600000, 36000000 or -2);
     * storeScreenTime compares each new value against it to set isScreenTime.
     */
    private int screenTime;

    // Keep-screen option waiting for the write-settings permission
    private int pendingScreenTime;

    /**
     * Starting volume-key value; onCheckedChanged flags isVolumeChanged only when the new state
     * differs from it, and applySettings uses it to check voiceToggle.
     */
    private boolean volumeChanged;
    /**
     * Settings being edited; it is written back into the result intent on every change, and
     * onActivityResult replaces its simple mode setting.
     */
    private MoreReadSettingData readSettingData;

    /**
     * Starting tap-turn value, compared with the toggle state to set isTurnPageFixed.
     */
    private boolean turnPageFixed;
    private boolean isLocalEpub;
    /**
     * Starting selections for the two chapter/book rows, taken from isLockOrientation and
     * isKeepScreenOn; hideNotification holds the inverse of isHideStatusBar.
     */
    private boolean readingProgressChapter, seekbarRangeChapter, hideNotification;
    /**
     * Raw page turn mode id, decoded with PageTurningMode.getPageTurningMode wherever scroll mode
     * must be detected.
     */
    private int pageTurnMode;

    private String mUid;
    private String mBid;
    private String mCid;

    private boolean supportLandscape = true;

    private ActionBar mActionBar;

    private SimpleModeSettingData simpleModeSetting;
    /**
     * Built on the first keep-screen choice made without the permission, reused for later ones and
     * dismissed in onDestroy.
     */
    private SqAlertDialog permissionDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.y4_act_reader_moresetting);
        // Any failure while reading extras is logged, and setup goes on with whatever fields were
        // already assigned.
        try {
            Bundle bundle = getIntent().getExtras();
            mUid = bundle.getString("uid");
            mBid = bundle.getString("bid");
            mCid = bundle.getString("cid");
            bookName = bundle.getString("bname");
            chapterName = bundle.getString("cname");
            authorName = bundle.getString("author");
            bookType = bundle.getInt("BookType");
            bookSubType = bundle.getInt("BookSubType");
            isLocalEpub = bundle.getBoolean("is_local_epub", false);
            // Defaults to true when the extra is absent.
            supportLandscape =
                    bundle.getBoolean("isSupportLandscape", true);
            readSettingData = bundle
                    .getParcelable("more_setting_param");

        } catch (Exception e) {
            AppLog.errorTrace(MoreReadSettingActivity.class.getSimpleName(), e);
        }
        // The views must exist before applySettings and setListeners touch them.
        initViews();

        // Snapshot the starting values so later handlers can tell whether the user changed them;
        // screenTime comes from getPageAnimMode.
        hideNotification = !readSettingData.isHideStatusBar();
        turnPageFixed = readSettingData.isTapTurnEnabled();
        pageTurnMode = readSettingData.getPageTurnMode();
        volumeChanged = readSettingData.isVolumeKeyEnabled();
        screenTime = readSettingData.getPageAnimMode();
        readingProgressChapter = readSettingData.isLockOrientation();
        seekbarRangeChapter = readSettingData.isKeepScreenOn();
        simpleModeSetting = readSettingData.getSimpleModeSetting();
        // Paint the views before listeners are attached so that programmatic setChecked calls do
        // not reach onCheckedChanged.
        applySettings();
        setListeners();
        // Runs last and may replace the keep-screen choice with the system option, without the
        // permission check.
        applySystemDefaults();
    }

    private void initViews() {
        mActionBar = getBdActionBar();
        mActionBar.setTitle(getString(R.string.setting_title));
        mActionBar.applyReadTheme();

        nextPageToggle = (ToggleButton) findViewById(R.id.y4_moresetting_item_next_page_toggle_btn);
        showNotificationToggle = (ToggleButton) findViewById(R.id.y4_moresetting_item_show_notification_toggle_btn);
        voiceToggle = (ToggleButton) findViewById(R.id.y4_moresetting_item_voice_toggle_btn);

        keepTime1Text = (TextView) findViewById(R.id.y4_moresetting_button_keeptime_1);
        keepTime2Text = (TextView) findViewById(R.id.y4_moresetting_button_keeptime_2);
        keepTimeSystemText = (TextView) findViewById(R.id.y4_moresetting_button_keeptime_system);
        keepTimeForeverText = (TextView) findViewById(R.id.y4_moresetting_button_keeptime_forever);

        spaceStyle1Image = (ImageView) findViewById(R.id.y4_moresetting_item_space_style_1);
        spaceStyle2Image = (ImageView) findViewById(R.id.y4_moresetting_item_space_style_2);
        spaceStyle3Image = (ImageView) findViewById(R.id.y4_moresetting_item_space_style_3);
        spaceStyleDefaultText = (TextView) findViewById(R.id.y4_moresetting_item_space_style_default);

        seekbarRangeChapterText = (TextView) findViewById(R.id.y4_moresetting_item_seekbar_range_chapter);
        seekbarRangeBookText = (TextView) findViewById(R.id.y4_moresetting_item_seekbar_range_book);

        readingProgressChapterText = (TextView) findViewById(R.id.y4_moresetting_item_reading_progress_chapter);
        readingProgressBookText = (TextView) findViewById(R.id.y4_moresetting_item_reading_progress_book);

        // The error-report row is shown only for books that are not a local type; clicking it
        // opens the report panel.
        if (!ReaderUtils.isLocalType(bookType)) {
            findViewById(R.id.y4_moresetting_item_error_rllayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.y4_moresetting_item_error_rllayout).setVisibility(View.GONE);
        }

        autoBuyLayout = (RelativeLayout) findViewById(R.id.y4_moresetting_item_auto_buy_rllayout);
        autoBuyToggle = (ToggleButton) findViewById(R.id.y4_moresetting_auto_buy_toggle_button);

        // In multi-window mode the notification row starts hidden; onMultiWindowModeChanged keeps
        // it in step afterwards.
        if (ReaderUtils.isInMultiWindowMode(this)) {
            setNotificationVisible(true);
        }

    }

    private void setListeners() {
        keepTime1Text.setOnClickListener(this);
        keepTime2Text.setOnClickListener(this);
        keepTimeSystemText.setOnClickListener(this);
        keepTimeForeverText.setOnClickListener(this);

        spaceStyle1Image.setOnClickListener(this);
        spaceStyle2Image.setOnClickListener(this);
        spaceStyle3Image.setOnClickListener(this);
        spaceStyleDefaultText.setOnClickListener(this);

        readingProgressBookText.setOnClickListener(this);
        readingProgressChapterText.setOnClickListener(this);
        seekbarRangeBookText.setOnClickListener(this);
        seekbarRangeChapterText.setOnClickListener(this);

        readingProgressBookText.setOnClickListener(this);
        readingProgressChapterText.setOnClickListener(this);
        seekbarRangeBookText.setOnClickListener(this);
        seekbarRangeChapterText.setOnClickListener(this);

        nextPageToggle.setOnCheckedChangeListener(this);
        showNotificationToggle.setOnCheckedChangeListener(this);
        voiceToggle.setOnCheckedChangeListener(this);

        findViewById(R.id.y4_moresetting_item_error_rllayout).setOnClickListener(this);
        autoBuyToggle.setOnCheckedChangeListener(this);

    }

    /**
     * Handles all four toggles by id and always ends with saveResult, so the result intent holds
     * the newest data even when a branch stores nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.y4_moresetting_item_next_page_toggle_btn) {
            // In scroll mode the tap-turn change is ignored; the guard from configurePageTurning
            // forces the toggle off, and that change arrives here and is skipped.
            PageTurningMode mode = PageTurningMode.getPageTurningMode(pageTurnMode);
            if (mode != PageTurningMode.MODE_SCROLL) {
                readSettingData.setTapTurnEnabled(isChecked);
                // The flag shows the difference from the starting value, so turning the toggle on
                // and back off sends FALSE.
                if (turnPageFixed != isChecked) {
                    getIntent().putExtra("isTurnPageFixed", Boolean.TRUE);
                } else {
                    getIntent().putExtra("isTurnPageFixed", Boolean.FALSE);
                }
            }
        } else if (buttonView.getId() == R.id.y4_moresetting_item_voice_toggle_btn) {
            PageTurningMode mode = PageTurningMode.getPageTurningMode(pageTurnMode);
            if (mode != PageTurningMode.MODE_SCROLL) {
                readSettingData.setVolumeKeyEnabled(isChecked);
                if (volumeChanged != isChecked) {
                    getIntent().putExtra("isVolumeChanged", Boolean.TRUE);
                } else {
                    getIntent().putExtra("isVolumeChanged", Boolean.FALSE);
                }
            }
        } else if (buttonView.getId() == R.id.y4_moresetting_auto_buy_toggle_button) {
            // Auto-buy state 1 or 0 is written through both provider calls and mirrored in
            // readSettingData via setVolumeKeyTurnEnabled; isAutoBuyChanged becomes true on any
            // flip, even back to the starting value.
            if (isChecked) {
                BookInfoProvider.getInstance().updateAutoBuyBookState(mBid, null, mUid, 1);
                BookInfoProvider.getInstance().updateAutoBuyUIBookState(mBid, null, mUid, 1);
                readSettingData.setVolumeKeyTurnEnabled(true);
            } else {
                BookInfoProvider.getInstance().updateAutoBuyBookState(mBid, null, mUid, 0);
                BookInfoProvider.getInstance().updateAutoBuyUIBookState(mBid, null, mUid, 0);
                readSettingData.setVolumeKeyTurnEnabled(false);
            }
            getIntent().putExtra("isAutoBuyChanged", true);
        } else if (buttonView.getId() == R.id.y4_moresetting_item_show_notification_toggle_btn) {
            // The toggle's checked state is stored directly as the hide-status-bar flag.
            readSettingData.setHideStatusBar(isChecked);
        }
        saveResult();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.y4_moresetting_button_keeptime_1) {
            selectKeepTime(1);
        } else if (v.getId() == R.id.y4_moresetting_button_keeptime_2) {
            selectKeepTime(2);
        } else if (v.getId() == R.id.y4_moresetting_button_keeptime_system) {
            selectKeepTime(3);
        } else if (v.getId() == R.id.y4_moresetting_button_keeptime_forever) {
            selectKeepTime(4);
        } else if (v.getId() == R.id.y4_moresetting_item_error_rllayout) {
            ReportPanel reportPanel = ReportFactory.createPanel(this);
            // The content type passed to the report panel is 4 by default and 3 for serial books
            // or books matched by isBookType10.
            int t = 4;
            if (ReaderUtils.isSerialType(bookType) || ReaderUtils.isBookType10(bookType)) {
                t = 3;
            }
            reportPanel.setContentInfo(mBid, mUid, bookName, mCid, chapterName,
                    authorName, t);
            reportPanel.show();
        } else if (v.getId() == R.id.y4_moresetting_item_reading_progress_chapter) {
            // The chapter choice is stored through setLockOrientation(true) and the book choice
            // through false.
            readSettingData.setLockOrientation(true);
            selectReadingProgress(true);
            saveResult();
        } else if (v.getId() == R.id.y4_moresetting_item_reading_progress_book) {
            readSettingData.setLockOrientation(false);
            selectReadingProgress(false);
            saveResult();
        } else if (v.getId() == R.id.y4_moresetting_item_seekbar_range_chapter) {
            // The seekbar range is stored through setKeepScreenOn: true for chapter, false for
            // book.
            readSettingData.setKeepScreenOn(true);
            selectSeekbarRange(true);
            saveResult();
        } else if (v.getId() == R.id.y4_moresetting_item_seekbar_range_book) {
            readSettingData.setKeepScreenOn(false);
            selectSeekbarRange(false);
            saveResult();
        } else if (v.getId() == R.id.y4_moresetting_item_space_style_1) {
            // Space styles 1 to 3, and 0 for the default text option, are stored through
            // setBrightness with the same number.
            selectSpaceStyle(1);
            readSettingData.setBrightness(1);
            saveResult();
        } else if (v.getId() == R.id.y4_moresetting_item_space_style_2) {
            selectSpaceStyle(2);
            readSettingData.setBrightness(2);
            saveResult();
        } else if (v.getId() == R.id.y4_moresetting_item_space_style_3) {
            selectSpaceStyle(3);
            readSettingData.setBrightness(3);
            saveResult();
        } else if (v.getId() == R.id.y4_moresetting_item_space_style_default) {
            selectSpaceStyle(0);
            readSettingData.setBrightness(0);
            saveResult();
        }
    }

    /**
     * In scroll mode the tap and volume-key page turning toggles stay off.
     */
    private void configurePageTurning(PageTurningMode pageTurningMode) {
        // Scroll mode adds click listeners that show a message and uncheck the toggle; other modes
        // remove them so clicks take the normal checked-change path.
        if (pageTurningMode == PageTurningMode.MODE_SCROLL) {
            nextPageToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMsg(getString(R.string.not_support_fixed_in_scroll));
                    nextPageToggle.setChecked(false);
                }
            });

            voiceToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMsg(getString(R.string.not_support_volume_in_scroll));
                    voiceToggle.setChecked(false);
                }
            });
            nextPageToggle.setChecked(false);
            voiceToggle.setChecked(false);
        } else {
            nextPageToggle.setOnClickListener(null);
            voiceToggle.setOnClickListener(null);
        }
    }

    /**
     * Shows the current settings in the views.
     */
    private void applySettings() {
        // Sets up the scroll-mode click guards before the toggles are checked below.
        configurePageTurning(PageTurningMode.getPageTurningMode(pageTurnMode));
        // An unrecognised screen time maps to option 1, so a stored 120000 shows the 300000 option
        // as selected.
        int screenTimeIndex = screenTimeToIndex(screenTime);
        updateKeepTimeSelection(screenTimeIndex);
        final int brightness = readSettingData.getBrightness();
        selectSpaceStyle(brightness);
        selectSeekbarRange(seekbarRangeChapter);
        selectReadingProgress(readingProgressChapter);

        // Scroll mode always shows both page-turning toggles off, whatever the stored values.
        if (PageTurningMode.getPageTurningMode(pageTurnMode) == PageTurningMode.MODE_SCROLL) {
            nextPageToggle.setChecked(false);
            voiceToggle.setChecked(false);
        } else {
            nextPageToggle.setChecked(readSettingData.isTapTurnEnabled());
            voiceToggle.setChecked(volumeChanged);
        }
        showNotificationToggle.setChecked(readSettingData.isHideStatusBar());


        // The auto-buy row is made visible only when stored book info exists and its auto-buy
        // state is 1; otherwise its layout visibility is left as it is.
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, mBid, mUid);

        if (bookInfoBean != null) {
            if (1 == bookInfoBean.getBookAutoBuyState()) {
                autoBuyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches to the system keep-screen time when required.
     */
    private void applySystemDefaults() {
        // When KeepScreenHelper asks for the tip, option 3 (stored as -2) is selected and saved
        // without asking for the write-settings permission.
        if (KeepScreenHelper.showKeepScreenTimeTip(this)) {
            updateKeepTimeSelection(3);
            storeScreenTime(3);
            saveResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the one passed to requestWriteSettings; the pending option is retried
        // without the dialog, so if the permission is still missing nothing changes.
        if (1000 == requestCode) {
            applyScreenTime(pendingScreenTime, false);
        } else if (4099 == requestCode && RESULT_OK == resultCode) {
            simpleModeSetting = data.getParcelableExtra("simple_mode_param");
            readSettingData.setSimpleModeSetting(simpleModeSetting);
            saveResult();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismiss the cached dialog so it does not outlive the activity window.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Returns true at once when writing system settings is allowed; otherwise it returns false
     * and, with showDlg set, builds the dialog on first use or shows the cached one on later
     * calls.
     */
    private boolean requestWriteSettingsPermission(boolean showDlg) {
        if (WriteSettingsHelper.canWriteSettings(this)) {
            return true;
        }
        if (showDlg) {
            if (permissionDialog == null) {
                permissionDialog = PermissionUIHelper.createPermissionDialog(this,
                        R.string.dialog_write_setting_title,
                        R.string.dialog_write_setting_text, R.string.ensure, R.string.cancel,
                        new PermissionRequester.PermissionDialogCallback() {
                            @Override
                            public void onPositive(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The system screen for this permission is opened only on API 23
                                // and above; on older versions confirming just closes the dialog.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                    WriteSettingsHelper.requestWriteSettings(MoreReadSettingActivity.this,
                                            1000);
                                }
                            }

                            @Override
                            public void onCancel(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                permissionDialog.show();
            }
        }
        return false;
    }

    /**
     * Records the choice before the permission check so onActivityResult can retry it; the views
     * and data change only once the permission is present.
     */
    private void applyScreenTime(int value, boolean showDlg) {
        pendingScreenTime = value;
        if (!requestWriteSettingsPermission(showDlg)) {
            return;
        }
        updateKeepTimeSelection(value);
        storeScreenTime(value);
        saveResult();
    }

    /**
     * Picks a keep-screen option, asking for the write-settings permission first.
     */
    private void selectKeepTime(int value) {
        applyScreenTime(value, true);
    }

    /**
     * Maps option 1 to 300000 ms, 2 to 600000 ms, 3 to -2 and 4 to 36000000 ms; any other value
     * keeps 300000. The result is stored through setPageAnimMode.
     */
    private void storeScreenTime(int value) {
        int pageTime = 300000;
        switch (value) {
            case 1:
                pageTime = 300000;
                break;
            case 2:
                pageTime = 600000;
                break;
            case 3:
                // use the system timeout
                pageTime = -2;
                break;
            case 4: {
                pageTime = 10 * 60 * 60 * 1000;
            }
            break;
            default:
                break;
        }
        readSettingData.setPageAnimMode(pageTime);
        // isScreenTime is TRUE only when the new value differs from the starting one; starting at
        // 600000 and picking option 2 gives FALSE.
        if (screenTime != pageTime) {
            getIntent().putExtra("isScreenTime", Boolean.TRUE);
        } else {
            getIntent().putExtra("isScreenTime", Boolean.FALSE);
        }
    }

    /**
     * Marks exactly one of the chapter and book texts as selected.
     */
    private void selectSeekbarRange(boolean value) {
        if (value) {
            seekbarRangeChapterText.setSelected(true);
            seekbarRangeBookText.setSelected(false);
        } else {
            seekbarRangeChapterText.setSelected(false);
            seekbarRangeBookText.setSelected(true);
        }
    }

    /**
     * Marks exactly one of the chapter and book progress texts as selected.
     */
    private void selectReadingProgress(boolean value) {
        if (value) {
            readingProgressChapterText.setSelected(true);
            readingProgressBookText.setSelected(false);
        } else {
            readingProgressChapterText.setSelected(false);
            readingProgressBookText.setSelected(true);
        }
    }

    /**
     * Selects the space style.
     */
    private void selectSpaceStyle(int value) {
        // The selected option is also made unclickable, so tapping it again raises no click; a
        // value outside 0 to 3 leaves all four unselected and clickable.
        spaceStyle1Image.setSelected(value == 1);
        spaceStyle2Image.setSelected(value == 2);
        spaceStyle3Image.setSelected(value == 3);
        spaceStyleDefaultText.setSelected(value == 0);
        spaceStyle1Image.setClickable(value != 1);
        spaceStyle2Image.setClickable(value != 2);
        spaceStyle3Image.setClickable(value != 3);
        spaceStyleDefaultText.setClickable(value != 0);
    }

    /**
     * Updates the selected keep-screen option.
     */
    private void updateKeepTimeSelection(int value) {
        // Uses the same scheme as selectSpaceStyle for options 1 to 4; any other value clears
        // every selection.
        keepTime1Text.setSelected(value == 1);
        keepTime2Text.setSelected(value == 2);
        keepTimeSystemText.setSelected(value == 3);
        keepTimeForeverText.setSelected(value == 4);

        keepTime1Text.setClickable(value != 1);
        keepTime2Text.setClickable(value != 2);
        keepTimeSystemText.setClickable(value != 3);
        keepTimeForeverText.setClickable(value != 4);
        if (!(value == 1 || value == 2 || value == 3 || value == 4)) {
            keepTime1Text.setSelected(value == 1);
        }
    }

    /**
     * Puts the settings into the result intent.
     */
    private void saveResult() {
        // Stores the settings in the launching intent, which already carries the change flags, and
        // returns that intent as the result, so whatever is current when the activity finishes is
        // delivered.
        getIntent().putExtra("more_setting_param", readSettingData);
        setResult(RESULT_OK, getIntent());
    }

    @Override
    public void showMsg(String msg) {
        // No toast is shown once the activity is finishing.
        if (!isFinishing()) {
            ToastHelper.showShortToast(msg);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window mode hides the notification row, and leaving it shows the row
        // again.
        setNotificationVisible(isInMultiWindowMode);
    }

    /**
     * Passing true hides the notification row and its divider line; false shows both.
     */
    private void setNotificationVisible(boolean visibility) {
        if (visibility) {
            findViewById(R.id.y4_moresetting_item_show_notification_rllayout).setVisibility(View.GONE);
            findViewById(R.id.y4_moresetting_line_5).setVisibility(View.GONE);
        } else {
            findViewById(R.id.y4_moresetting_item_show_notification_rllayout).setVisibility(View.VISIBLE);
            findViewById(R.id.y4_moresetting_line_5).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inverse of storeScreenTime; a value matching none of the four options gives 1.
     */
    private int screenTimeToIndex(int screenTime) {
        int index = 1;
        if (screenTime == 300000) {
            index = 1;
        } else if (screenTime == 600000) {
            index = 2;
        } else if (screenTime == -2) {
            index = 3;
        } else if (screenTime == 10 * 60 * 60 * 1000) {
            index = 4;
        }
        return index;
    }
}

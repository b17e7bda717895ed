/*
 * Settings screen for the reader's simple mode. It copies the flags of a SimpleModeSettingData
 * from the launching intent into four booleans and lets the user flip a master toggle and three
 * labels: chapter name, time and progress. Every change runs the same sequence: the booleans are
 * updated, updateTextEnabledState and updatePreviewLayout redraw the labels and a small page
 * preview, and saveResult writes the booleans back and sets them as the activity result under
 * "simple_mode_param".
 */
package com.norveza.y4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.reader.bean.SimpleModeSettingData;
import com.norveza.controller.main.R;

import java.util.HashMap;

public class SimpleModeSettingActivity extends ActionBarActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/** action bar */
	private ActionBar mActionBar;
	/** 简洁模式总控制开关 */
	private boolean enabled;
	/** 是否显示章节名称 */
	private boolean showChapterName;
	/** 是否显示时间 */
	private boolean showTime;
	/** 是否显示阅读进度 */
	private boolean showProgress;
	/**
	 * This object is passed in by launch, changed in place by saveResult, and returned as the
	 * result. The master switch maps to its autoScroll flag, chapter name to catalog, and progress
	 * to battery.
	 */
	private SimpleModeSettingData settingData;

	/**
	 * This key is used only for the incoming data; saveResult uses "simple_mode_param" for the
	 * outgoing result.
	 */
	public static final String EXTRA_SETTING_DATA = "simple_mode_set_data";

	public static void launch(Activity activity, int requestCode, SimpleModeSettingData settingData) {
		Intent intent = new Intent(activity, SimpleModeSettingActivity.class);
		intent.putExtra(EXTRA_SETTING_DATA, settingData);
		ActivityLauncher.startActivityForResultFromContext(activity, intent, requestCode);
		ActivityLauncher.setPushRightTransition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.y4_act_reader_simple_mode_setting);
		initViews();

		// The intent must carry this extra, as launch ensures, because the next lines read the
		// four flags from it.
		settingData = (SimpleModeSettingData) getIntent().getParcelableExtra(EXTRA_SETTING_DATA);
		
		enabled = settingData.isAutoScroll();
		showChapterName = settingData.isShowCatalog();
		showTime = settingData.isShowTime();
		showProgress = settingData.isShowBattery();

		// Order matters: views are bound, then the flags are loaded, and the toggle and preview
		// are set from them. Listeners are bound last, so the setChecked call in initView does not
		// trigger onCheckedChanged and saveResult during setup.
		initActionBar();
		initView();
		prepareData();
		updateTextEnabledState();
		updatePreviewLayout();
		bindListeners();
	}

	/**
	 * 初始化界面元素
	 */
	View previewLayout;
	View preview;
	RelativeLayout previewNotificationBar;
	TextView previewChapterName;
	RelativeLayout previewElectricityLayout;
	ImageView previewElectricityIcon;
	TextView previewElectricityTime;
	TextView previewProgress;
	ImageView previewContent;
	View setLayout;
	TextView setTitleText;
	TextView setDesText;
	ToggleButton setToggleBtn;
	View setLine;
	TextView chapterNameTxt;
	TextView timeTxt;
	TextView progressTxt;
	TextView setPreviewTitle;
	/**
	 * Binds every view field declared above, so it must run after setContentView and before any
	 * method that uses them.
	 */
	private void initViews() {
		previewLayout = findViewById(R.id.y4_simple_mode_set_preview_layout);
		preview = findViewById(R.id.y4_simple_mode_set_preview);
		previewNotificationBar = (RelativeLayout) findViewById(R.id.y4_simple_mode_preview_notification_bar);
		previewChapterName = (TextView) findViewById(R.id.y4_simple_mode_preview_chapter_name);
		previewElectricityLayout = (RelativeLayout) findViewById(R.id.y4_simple_mode_preview_electricity_layout);
		previewElectricityIcon = (ImageView) findViewById(R.id.y4_simple_mode_preview_electricity_icon);
		previewElectricityTime = (TextView) findViewById(R.id.y4_simple_mode_preview_electricity_time);
		previewProgress = (TextView) findViewById(R.id.y4_simple_mode_preview_progress);
		previewContent = (ImageView) findViewById(R.id.y4_simple_mode_preview_content);

		setLayout = findViewById(R.id.y4_simple_mode_set_layout);
		setTitleText = (TextView) findViewById(R.id.y4_simple_mode_set_title);
		setDesText = (TextView) findViewById(R.id.y4_simple_mode_set_des);
		setToggleBtn = (ToggleButton) findViewById(R.id.y4_simple_mode_set_toggle_btn);
		setLine = findViewById(R.id.y4_simple_mode_set_line);
		chapterNameTxt = (TextView) findViewById(R.id.y4_simple_mode_chapter_name_txt);
		timeTxt = (TextView) findViewById(R.id.y4_simple_mode_time_txt);
		progressTxt = (TextView) findViewById(R.id.y4_simple_mode_progress_txt);
		setPreviewTitle = (TextView) findViewById(R.id.y4_simple_mode_set_preview_title);
	}

	/**
	 * 初始化actionbar
	 */
	void initActionBar() {
		mActionBar = getBdActionBar();
		mActionBar.setTitle(R.string.y4_simple_mode_set_title);
		mActionBar.updateDisplay();
	}

	/**
	 * 初始化相关样式
	 */
	private void initView() {
		setToggleBtn.setChecked(enabled);

		// Loads the day-mode content placeholder and tints it with the skin's status color.
		Drawable contentDrawable = getResources()
				.getDrawable(R.drawable.y4_simple_mode_preview_content_icon_day);
		contentDrawable = TintUtils
				.tint(contentDrawable,
						SkinResourceUtils
								.getColor(R.color.read_page_t3_status_color));
		previewContent.setImageDrawable(contentDrawable);
	}

	private void prepareData() {
	}

	/**
	 * 1. 更新章节，时间，进度字体的显示颜色与可点击状态；
	 * 2. 更新章节，时间，进度字体显示状态；
	 */
	private void updateTextEnabledState() {
		// With the mode off, all three labels are disabled and their selected state is left as it
		// was. With it on, each label is enabled and is selected exactly when its flag is true.
		// Example: mode on with only showTime true gives only timeTxt selected.
		if(!enabled){
			chapterNameTxt.setEnabled(false);
			timeTxt.setEnabled(false);
			progressTxt.setEnabled(false);
		}else{
			chapterNameTxt.setEnabled(true);
			timeTxt.setEnabled(true);
			progressTxt.setEnabled(true);
			
			if(showChapterName){
				chapterNameTxt.setSelected(true);
			}else{
				chapterNameTxt.setSelected(false);
			}
			
			if(showTime){
				timeTxt.setSelected(true);
			}else{
				timeTxt.setSelected(false);
			}
			
			if(showProgress){
				progressTxt.setSelected(true);
			}else{
				progressTxt.setSelected(false);
			}
		}
	}
	
	/**
	 * 预览布局的更新，包括字体显示状况、位置更新
	 */
	private void updatePreviewLayout() {
		// With the mode off, the preview shows the full page regardless of the three flags:
		// chapter name, the time block at bottom left and progress at bottom right, each with 10dp
		// margins.
		if(!enabled){
			previewChapterName.setVisibility(View.VISIBLE);
			
			int padding = DisplayUtils.dip2px(this, 10f);
			LayoutParams electricityParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			electricityParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			electricityParams.setMargins(padding, padding, padding, padding);
			previewElectricityLayout.setLayoutParams(electricityParams);
			previewElectricityLayout.setVisibility(View.VISIBLE);
			
			LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			progressParams.setMargins(padding, padding, padding, padding);
			previewProgress.setLayoutParams(progressParams);
			previewProgress.setVisibility(View.VISIBLE);
		}else{
			if(showChapterName){
				previewChapterName.setVisibility(View.VISIBLE);
			}else{
				previewChapterName.setVisibility(View.GONE);
			}
			
			if(showTime){
				// Fresh LayoutParams are built on each pass, so rules added earlier, such as
				// ALIGN_PARENT_BOTTOM, do not stay on the view.
				LayoutParams electricityParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// With chapter name and progress shown, the time block stays at the bottom. With
				// chapter name alone, it sits below the notification bar on the right. Otherwise
				// it sits below the bar on the left.
				if(showChapterName && showProgress){
					electricityParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}else if(showChapterName && !showProgress){
					electricityParams.addRule(RelativeLayout.BELOW, R.id.y4_simple_mode_preview_notification_bar);
					electricityParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}else{
					electricityParams.addRule(RelativeLayout.BELOW, R.id.y4_simple_mode_preview_notification_bar);
				}
				
				int padding = DisplayUtils.dip2px(this, 10f);
				electricityParams.setMargins(padding, padding, padding, padding);
				previewElectricityLayout.setLayoutParams(electricityParams);
				previewElectricityLayout.setVisibility(View.VISIBLE);
			}else{
				previewElectricityLayout.setVisibility(View.GONE);
			}
			
			if(showProgress){
				LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Progress goes to the bottom right only when chapter name and time are both
				// shown; otherwise it sits below the notification bar on the right.
				if(showChapterName && showTime){
					progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}else{
					progressParams.addRule(RelativeLayout.BELOW, R.id.y4_simple_mode_preview_notification_bar);
					progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				
				int padding = DisplayUtils.dip2px(this, 10f);
				progressParams.setMargins(padding, padding, padding, padding);
				previewProgress.setLayoutParams(progressParams);
				previewProgress.setVisibility(View.VISIBLE);
			}else{
				previewProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		chapterNameTxt.setOnClickListener(this);
		timeTxt.setOnClickListener(this);
		progressTxt.setOnClickListener(this);

		setToggleBtn.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// If the two other items are already shown, tapping this label does not flip it; instead
		// it switches the whole mode off through the toggle, whose listener redraws and saves.
		// Example: with time and progress on and chapter off, a tap would show all three, so the
		// mode is turned off instead.
		if (v.getId() == R.id.y4_simple_mode_chapter_name_txt) {
			if (showTime&&showProgress) {
				setToggleBtn.setChecked(false);
			} else {
				showChapterName = !showChapterName;
				updatePreviewLayout();
				updateTextEnabledState();
				saveResult();
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("item", "1");
				map.put("status", (showChapterName ? "1" : "0"));
			}

		} else if (v.getId() == R.id.y4_simple_mode_time_txt) {
			// The same rule applies to the time label, checked against chapter name and progress.
			if (showChapterName&&showProgress) {
				setToggleBtn.setChecked(false);
			} else {
				showTime = !showTime;
				updatePreviewLayout();
				updateTextEnabledState();
				saveResult();
			}
		} else if (v.getId() == R.id.y4_simple_mode_progress_txt) {
			// The same rule applies to the progress label, checked against time and chapter name.
			if (showTime&&showChapterName) {
				setToggleBtn.setChecked(false);
			} else {
				showProgress = !showProgress;
				updatePreviewLayout();
				updateTextEnabledState();
				saveResult();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The three item flags are left unchanged here, so turning the mode back on restores the
		// earlier selection.
		if (buttonView.getId() == R.id.y4_simple_mode_set_toggle_btn) {
			enabled = isChecked;
			updateTextEnabledState();
			updatePreviewLayout();
			saveResult();
		}
	}
	
	/**
	 * 保存结果
	 */
	private void saveResult() {
		// The flags are written into settingData and put on the intent that started this screen.
		// setResult runs on every change, so whatever state is current when the screen closes is
		// returned with RESULT_OK.
		Intent intent = getIntent();
		settingData.setAutoScroll(enabled);
		settingData.setShowBattery(showProgress);
		settingData.setShowCatalog(showChapterName);
		settingData.setShowTime(showTime);
		intent.putExtra("simple_mode_param", settingData);
		setResult(Activity.RESULT_OK, intent);
	}
}

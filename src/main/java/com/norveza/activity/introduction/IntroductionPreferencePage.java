/*
 * The gender-preference page, built on IntroductionPage. Construction inflates a stub section,
 * pads for the status bar, wires the female, male and skip buttons, and reports a page view. Each
 * click reports its choice before acting. A gender choice stores the tag, may request preset
 * books, opens the bookstore tab, marks the introduction as shown, and finishes. Skip only
 * requests books and uses the inherited enterMainPage(true).
 */
package com.norveza.activity.introduction;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

import com.norveza.activity.ActivityLayoutHelper;
import com.norveza.home.MainActivity;
import com.norveza.android.utils.StringUtils;
import com.norveza.android.utils.preference.PreferenceUtils;
import com.norveza.common.CommonSettings;
import com.norveza.common.PresetBookManager;
import com.norveza.controller.main.R;
import com.norveza.settings.SettingsStore;
import com.norveza.statistics.StatisticsManager;
import com.norveza.statistics.StatisticsManager.ClickEventBuilder;
import com.norveza.statistics.StatisticsManager.PageEventBuilder;

public class IntroductionPreferencePage extends IntroductionPage {
    private static final String TAG = StringUtils.buildTag("IntroductionPreferencePage");

    /**
     * These codes only select the event strings in reportSelection.
     */
    private static final int SKIP = 0;
    private static final int CHOICE_MALE = 1;
    private static final int CHOICE_FEMALE = 2;
    /**
     * Public, non-final statics: the key and values stored when a gender is chosen.
     */
    public static String PREFERENCE_TAG_INTENT_KEY = "INTENT_PREFERENCE_TAG";
    public static String MALE_VALUE = "nansheng";
    public static String FEMALE_VALUE = "nvsheng";

    public IntroductionPreferencePage(Context context) {
        super(context);
        // The parent constructor has already run its own private init and inflated the item
        // layout, so the stub can be found here.
        init();
    }

    public IntroductionPreferencePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IntroductionPreferencePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ViewStub stub = (ViewStub) findViewById(R.id.prefrence_viewstub);
        // A ViewStub can be inflated only once; init runs once per instance.
        stub.inflate();

        int statusBarHeight = ActivityLayoutHelper.getStatusBarHeight();
        // Top padding is applied only when a positive status-bar height is known.
        if (statusBarHeight > 0) {
            setPadding(0, statusBarHeight, 0, 0);
        }

        findViewById(R.id.preference_female).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The event is sent first, because onGenderSelected may finish the activity.
                reportSelection(CHOICE_FEMALE);
                onGenderSelected(FEMALE_VALUE);
            }
        });
        findViewById(R.id.preference_male).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                reportSelection(CHOICE_MALE);
                onGenderSelected(MALE_VALUE);
            }
        });
        findViewById(R.id.preference_skip).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                reportSelection(SKIP);
                onSkip();
            }
        });
        // Sent whenever this page is constructed, including when the pager builds it again.
        StatisticsManager.getInstance().enterPage("page_sex");
        PageEventBuilder builder = new PageEventBuilder();
        builder.setPageName("page_sex")
                .setPageKey("page_sex");
        StatisticsManager.getInstance().sendPageEvent(builder);
    }

    private void onGenderSelected(String preferenceTag) {
        // The tag is kept both in SettingsStore under the intent key and through GenderStore.
        SettingsStore.putString(PREFERENCE_TAG_INTENT_KEY, preferenceTag);
        saveSelectedGender(preferenceTag);
        recommendPresetBook();

        Context context = getContext();
        // With a non-Activity context, the choice and the book request still happen, but there is
        // no navigation.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            MainActivity.startWithTab(activity, "tag_bookstore");
            CommonSettings.setIntroductionShown(true);
            activity.finish();
        }
    }

    /**
     * Goes to the bookstore tab when online, otherwise to the open book. Unlike a gender choice,
     * it does not set introduction shown.
     */
    private void onSkip() {
        recommendPresetBook();
        enterMainPage(true);
    }

    private void saveSelectedGender(String preferenceTag) {
        GenderStore.savePreference(preferenceTag);
    }

    private void recommendPresetBook() {
        if (IntroductionItem.needRecommendBook()) {
            // The request flag is cleared before the preset-book request is made.
            PreferenceUtils.putBoolean(
                    "preset_book", "request_recommend_book", false);

            PresetBookManager.requestPresetBook();
        }
    }

    private void reportSelection(int selection) {
        String clickValue;
        String selectionValue;
        // Unknown codes fall through to skip. For example, CHOICE_MALE (1) sends
        // "page_sex_boy_click" with the selection "male".
        switch (selection) {
            case CHOICE_MALE:
                clickValue = "page_sex_boy_click";
                selectionValue = "male";
                break;
            case CHOICE_FEMALE:
                clickValue = "page_sex_girl_click";
                selectionValue = "female";
                break;
            case SKIP:
            default:
                clickValue = "page_sex_skip_click";
                selectionValue = "skip";
        }
        ClickEventBuilder builder = new ClickEventBuilder();
        builder.setEventPage("page_sex")
                .setPageKey("page_sex")
                .setActionName(clickValue);
        builder.setExtraKey("selection").setExtraValue(selectionValue).setRealtime(true);
        StatisticsManager.getInstance().sendClickEvent(builder);
    }
}

/*
 * An introduction page that asks the reader to choose a gender preference or skip. Construction
 * inflates the preference layout, pads for the status bar and wires three click targets. Each
 * click first sends a tracking event. Choosing a gender caches and saves the tag, may clear the
 * recommend-book request flag, then opens the bookstore tab and finishes the hosting activity.
 * Skipping only clears that flag and hands off to the inherited enterMainPage.
 */
package com.norveza.introduction;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.activity.SystemBarHelper;
import com.norveza.activity.introduction.IntroductionPage;
import com.norveza.analytics.TrackerManager;
import com.norveza.cache.CacheHelper;
import com.norveza.common.AppPrefs;
import com.norveza.controller.main.R;
import com.norveza.home.MainActivity;

public class IntroductionPreferencePage extends IntroductionPage {

    private static final String TAG = CommonUtils.addSqPrefix(IntroductionPreferencePage.class.getSimpleName());

    /**
     * CacheHelper key under which the chosen gender tag is stored.
     */
    public static String intentPreferenceTag = "INTENT_PREFERENCE_TAG";
    /**
     * PreferenceGenderHelper compares tags against this value; any other tag is saved as the
     * female preference.
     */
    public static String maleGenderTag = "nansheng";
    public static String femaleGenderTag = "nvsheng";

    public IntroductionPreferencePage(Context context) {
        super(context);
        init();
    }

    public IntroductionPreferencePage(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public IntroductionPreferencePage(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init();
    }

    private void init() {
        ViewStub viewStub = findViewById(R.id.prefrence_viewstub);
        // Inflated before the lookups below, since any view inside the stub's layout is not found
        // until then.
        viewStub.inflate();
        final int statusBarHeight = SystemBarHelper.getStatusBarHeight();
        // Top padding is applied only for a positive height, keeping content below the status bar.
        if (statusBarHeight > 0) {
            setPadding(0, statusBarHeight, 0, 0);
        }
        findViewById(R.id.view_woman).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSexClick(2);
                selectGender(femaleGenderTag);
            }
        });
        findViewById(R.id.view_man).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSexClick(1);
                selectGender(maleGenderTag);
            }
        });
        findViewById(R.id.preference_skip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSexClick(0);
                skipPreference();
            }
        });
        // Both the appear and the disappear event for "page_sex" are sent during setup.
        TrackerManager.getInstance().onPageAppear("page_sex");
        TrackerManager.PageEvent event0 = new TrackerManager.PageEvent();
        event0.setPageName("page_sex");
        event0.setSpmCnt("page_sex");
        TrackerManager.getInstance().onPageDisappear(event0);
    }

    /**
     * 跟据性别选择结果偏好设置
     */
    private void selectGender(String tag) {
        // Three steps follow: the tag is cached in memory, saved through the user repository, and
        // the recommend flag is updated.
        CacheHelper.putObject(intentPreferenceTag, tag);
        savePreferenceGender(tag);
        requestRecommendBookIfNeeded();

        Context context = getContext();
        // Navigation happens only when the view sits in an Activity. Otherwise the preference is
        // still saved, but the page stays and the new-version tip flag is left unchanged.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            MainActivity.startWithTab(activity, "tag_bookstore");
            AppPrefs.setNewVersionTipShown(true);
            activity.finish();
        }
    }

    private void skipPreference() {
        requestRecommendBookIfNeeded();
        // Skipping stores no gender tag.
        enterMainPage(true);
    }

    private void savePreferenceGender(String tag) {
        PreferenceGenderHelper.savePreferenceGender(tag);
    }

    private void requestRecommendBookIfNeeded() {
        if (GuiderItem.isNewUserWithoutBooks()) {
            // Writes false to "request_recommend_book" in the "preset_book" file, and only for new
            // users with no books.
            SharedPrefsUtils.putBoolean("preset_book", "request_recommend_book", false);
        }
    }


    private void trackSexClick(int sex) {
        String spmTail;
        String actionId;
        // Codes: 1 is male and 2 is female; any other value counts as a skip. For example
        // trackSexClick(0) sends action "page_sex_skip_click" with tail "skip".
        switch (sex) {
            case 1: // nansheng
                actionId = "page_sex_boy_click";
                spmTail = "male";
                break;
            case 2: // nvsheng
                actionId = "page_sex_girl_click";
                spmTail = "female";
                break;
            default: // skip
                actionId = "page_sex_skip_click";
                spmTail = "skip";
                break;
        }
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_sex");
        event.setSpmCnt("page_sex");
        event.setActionId(actionId);
        event.setSpmMiddle("selection").setSpmTail(spmTail).setUpdateNextPage(true);
        TrackerManager.getInstance().track(event);
    }
}

/*
 * Shows the personalized recommendation switches and applies the user's toggles through
 * PersonalizedRepository. onCreate picks one of two modes from the launch extra. From settings, it
 * loads both the content and ad switches through loadPersonalizedList, which may deliver twice
 * (cached values, then the server's), and it rebuilds the list each time. Otherwise it shows only
 * the ad switch, read from local prefs. Taps on either switch reach handleSwitchClick, which turns
 * a switch on at once but asks for confirmation before turning it off; two flags mirror the last
 * known states and are reported in the exit event sent from finish.
 */
package com.norveza.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私个性化推荐开关落地页
 */
public class PersonalizedRecomActivity extends PreferenceActivity {

    /**
     * Created in onCreate after super.onCreate, so it is still null while the base class builds
     * its initial item list.
     */
    private PersonalizedRepository repository;

    /**
     * Mirrors of the switch states, updated on load, on toggle and on server rollback, and read
     * only by statExit. In the ad-only mode no content switch is loaded, so contentRecomOpen stays
     * false.
     */
    private boolean adRecomOpen = false;
    private boolean contentRecomOpen = false;

    private static final String TAG = "PersonalizedRecomAct";

    /**
     * isFromSetting selects the two-switch settings mode; false shows only the ad switch under its
     * own title.
     */
    public static void launch(Activity activity, boolean isFromSetting) {
        Intent intent = new Intent(activity, PersonalizedRecomActivity.class);
        intent.putExtra("arg_from_setting", isFromSetting);
        ActivityLauncher.startActivity(activity, intent);
    }

    /**
     * Returns an empty list because the base onCreate calls this before repository exists; the
     * real rows are pushed later through setPreferenceItems.
     */
    @Override
    protected List<Preference> buildPreferenceItems() {
        return new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent or a missing extra falls back to the ad-only mode.
        boolean fromSetting = false;
        if (intent != null) {
            fromSetting = intent.getBooleanExtra("arg_from_setting", false);
        }


        // The action bar may be absent, in which case no title is set.
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            if (fromSetting) {
                actionBar.setTitle("更多隐私设置");
            } else {
                actionBar.setTitle("个性化广告推荐");
            }
        }

        repository = PersonalizedRepository.create();
        if (fromSetting) {
            // This callback can run twice: first synchronously with cached values, then again only
            // if the server's content state differs from the cache. Each run therefore rebuilds
            // the whole list from scratch.
            repository.loadPersonalizedList(new PersonalizedRepository.Callback2<List<PersonalizedRepository.Personalized>>() {

                @Override
                public void onResult(boolean success, List<PersonalizedRepository.Personalized> personalizedList) {
                    onPersonalizedLoaded(success, personalizedList);
                }

                // Builds one SwitchPreference per entry, keyed by the entry key so that
                // handleSwitchClick and intercept can tell the two switches apart; the success
                // flag is not consulted.
                public void onPersonalizedLoaded(boolean success, List<PersonalizedRepository.Personalized> personalizedList) {
                    final List<Preference> items = new ArrayList<>();
                    for (PersonalizedRepository.Personalized personalized : personalizedList) {
                        final Preference preference = new SwitchPreference(PersonalizedRecomActivity.this, personalized.getKey())
                                .setChecked(personalized.isOpen())
                                .setArrowVisible(false)
                                .setTitle(personalized.getTitle())
                                .setSummary(personalized.getDesc())
                                .setDividerVisible(true);

                        // Sends actions on the switch itself to handleSwitchClick, the same
                        // handler intercept uses for row taps.
                        preference.setActionGuard(new Preference.ActionGuard() {
                            @Override
                            public boolean allow(Preference preference) {
                                handleSwitchClick(preference);
                                return true;
                            }
                        });

                        // Records the loaded state for each key, so that statExit reports what was
                        // shown even if the user never toggles.
                        if (personalized.getKey().equals(PersonalizedRepository.Personalized.OPEN_PERSONALIZED_AD_RECOM)) {
                            adRecomOpen = personalized.isOpen();
                        }
                        if (personalized.getKey().equals(PersonalizedRepository.Personalized.OPEN_PERSONALIZED_CONTENT_RECOM)) {
                            contentRecomOpen = personalized.isOpen();
                        }

                        items.add(preference);
                    }

                    // Replaces whatever list an earlier run delivered, so the second delivery
                    // swaps in fresh preference objects.
                    setPreferenceItems(items);
                }
            });
        } else {
            final List<Preference> items = new ArrayList<>();
            // The ad-only mode reads the local pref directly and makes no network call; when the
            // switch is off, the summary shows the stored restore time.
            adRecomOpen = repository.isAdRecomOpen();
            Preference preference = new SwitchPreference(PersonalizedRecomActivity.this, PersonalizedRepository.Personalized.OPEN_PERSONALIZED_AD_RECOM)
                    .setChecked(repository.isAdRecomOpen())
                    .setArrowVisible(false)
                    .setTitle(getString(R.string.personalized_ad_recom_title))
                    .setSummary(repository.getAdRecomSummary(repository.isAdRecomOpen()))
                    .setDividerVisible(true);
            preference.setActionGuard(new Preference.ActionGuard() {
                @Override
                public boolean allow(Preference preference) {
                    handleSwitchClick(preference);
                    return true;
                }
            });

            items.add(preference);
            setPreferenceItems(items);
        }
    }

    /**
     * Acts on the state before the tap. A checked switch opens a confirmation dialog and stays on
     * until the user confirms there; an unchecked one is turned on at once. Keys other than the
     * two known ones are ignored.
     */
    private void handleSwitchClick(Preference preference) {
        String key = preference.getKey();

        if (TextUtils.equals(key, PersonalizedRepository.Personalized.OPEN_PERSONALIZED_AD_RECOM)) {
            if (preference instanceof SwitchPreference) {
                statMoreItemClick("page_privacy_more_ad_reco_switch_click");
                SwitchPreference switchPreference = (SwitchPreference) preference;
                if (switchPreference.isChecked()) {
                    showAdRecomDialog(this, preference);
                } else {
                    statPrivacyClick("page_privacy_person_ad_reco_open_manual_clk");
                    // Turning ads on is purely local: setAdRecomEnabled writes the pref and clears
                    // the splash ad caches, so there is no server failure to roll back.
                    switchPreference.setChecked(true);

                    // 更新本地缓存状态
                    adRecomOpen = true;
                    repository.setAdRecomEnabled(true);

                    // The open summary carries no restore date, so it replaces the close summary
                    // that showed one.
                    preference.setSummary(getString(R.string.personalized_ad_recom_summary_open));
                }


            }

        } else if (TextUtils.equals(key, PersonalizedRepository.Personalized.OPEN_PERSONALIZED_CONTENT_RECOM)) {
            if (preference instanceof SwitchPreference) {
                statMoreItemClick("page_privacy_more_content_reco_switch_click");
                SwitchPreference switchPreference = (SwitchPreference) preference;
                if (switchPreference.isChecked()) {
                    showContentRecomDialog(this, preference);
                } else {
                    // Turning content on is optimistic: the switch and the flag go on first, and
                    // the server callback below turns both back off if the request fails or there
                    // is no network.
                    switchPreference.setChecked(true);

                    // 更新本地缓存状态
                    contentRecomOpen = true;

                    repository.switchContentState(true, new PersonalizedRepository.Callback2<Object>() {
                        @Override
                        public void onResult(boolean success, Object value) {
                            // On failure the UI and the flag return to off, to match the server
                            // state that did not change.
                            if (!success) {
                                // 更新UI
                                ((SwitchPreference) preference).setChecked(false);

                                contentRecomOpen = false;
                            }
                        }
                    });
                }

            }

        }
    }

    @Override
    protected boolean intercept(Preference preference) {
        // 只处理内容个性化推荐和广告个性化推荐的开关
        String key = preference.getKey();
        // Taps on either of the two switches go to handleSwitchClick, and any other key falls
        // through. Because intercept returns true for every row, the base class never calls
        // performClick on this screen.
        switch (key) {
            case PersonalizedRepository.Personalized.OPEN_PERSONALIZED_CONTENT_RECOM:
            case PersonalizedRepository.Personalized.OPEN_PERSONALIZED_AD_RECOM:
                handleSwitchClick(preference);
                break;
        }

        // 拦截preference点击
        return true;
    }

    /**
     * Confirms turning content recommendation off. The positive button, labelled cancel, only
     * dismisses the dialog. The negative button turns the switch and the flag off optimistically,
     * then asks the server, and restores both to on if the call fails.
     */
    private void showContentRecomDialog(Activity activity, Preference preference) {
        TextView textView = new TextView(activity);

        // setPadding takes pixels, so the 25 goes through DisplayUtils.dip2px, while setTextSize
        // is given an explicit dip unit.
        int padding = DisplayUtils.dip2px(AppContextHolder.getApplication(), 25);
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(SkinResourceUtils.getColor(R.color.c1));
        textView.setText(activity.getResources().getString(R.string.personalized_content_dialog_content));

        new SqAlertDialog.Builder(activity)
                .setTitleRes(R.string.personalized_content_dialog_title)
                .setContentView2(textView)
                .setPositiveButton(R.string.personalized_content_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.personalized_content_dialog_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (preference instanceof SwitchPreference) {
                            ((SwitchPreference) preference).setChecked(false);

                            // 更新本地缓存状态
                            contentRecomOpen = false;

                            // 更新服务器端状态
                            repository.switchContentState(false, new PersonalizedRepository.Callback2<Object>() {
                                @Override
                                public void onResult(boolean success, Object value) {
                                    if (!success) {
                                        // 更新UI
                                        ((SwitchPreference)preference).setChecked(true);

                                        contentRecomOpen = true;
                                    }
                                }
                            });
                        }
                    }
                })
                .show2();
    }

    /**
     * Confirms turning ad recommendation off. Only the negative button changes anything, and it
     * does so locally, without a server call.
     */
    private void showAdRecomDialog(Activity activity, final Preference preference) {
        TextView textView = new TextView(activity);

        int padding = DisplayUtils.dip2px(AppContextHolder.getApplication(), 25);
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(SkinResourceUtils.getColor(R.color.c1));
        textView.setText(activity.getResources().getString(R.string.personalized_ad_dialog_content));

        new SqAlertDialog.Builder(activity)
                .setTitleRes(R.string.personalized_ad_dialog_title)
                .setContentView2(textView)
                .setPositiveButton(R.string.personalized_ad_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.personalized_ad_dialog_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        // 关闭个性化广告
                        statPrivacyClick("page_privacy_person_ad_reco_close_manual_clk");

                        // 更新本地缓存
                        repository.setAdRecomEnabled(false);

                        // 更新本地缓存状态
                        adRecomOpen = false;
                        // Must follow setAdRecomEnabled(false), which stores a restore time three
                        // months ahead. getAdRecomSummary(false) then formats that time into the
                        // close summary instead of returning an empty string.
                        preference.setSummary(repository.getAdRecomSummary(false));

                        if (preference instanceof SwitchPreference) {
                            ((SwitchPreference) preference).setChecked(false);
                        }
                    }
                })
                .show2();
    }

    /**
     * Used for the manual ad open and close actions on the page_privacy page; statMoreItemClick
     * covers the switch taps themselves, on the privacy-more page.
     */
    private static void statPrivacyClick(String actionId) {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_privacy")
                .setSpmCnt(TrackerIds.PRIVACY_PAGE)
                .setActionId(actionId);

        TrackerManager.getInstance().track(event);
    }

    private void statMoreItemClick(String actionId) {
        Log.d(TAG, "statItemClick: actionId->" + actionId);
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_privacy_more")
                .setSpmCnt(TrackerIds.PRIVACY_MORE_PAGE)
                .setActionId(actionId);

        TrackerManager.getInstance().track(event);
    }

    /**
     * Exit tracking runs before super.finish, so it captures the flags as they stand when the
     * screen closes through finish.
     */
    @Override
    public void finish() {
        statExit();
        super.finish();
    }

    /**
     * The quit event encodes each flag as "1" for on and "0" for off.
     */
    private void statExit() {
        Log.d(TAG, "statExit: isContentOpened->" + contentRecomOpen + ", isAdOpened->" + adRecomOpen);
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_privacy_more")
                .setSpmCnt(TrackerIds.PRIVACY_MORE_PAGE)
                .setActionId("page_quit_switch_value")

                .putParam("content_reco_switch", contentRecomOpen ? "1" : "0")
                .putParam("ad_reco_switch", adRecomOpen ? "1" : "0");

        TrackerManager.getInstance().track(event);
    }

    /**
     * Supplies the page id and spm for page-level tracking. Both are those of the privacy-more
     * page, in either mode.
     */
    @Override
    public Pair<String, String> getPageUTParams() {
        Log.d(TAG, "getPageUTParams: page_privacy_more, " + TrackerIds.PRIVACY_MORE_PAGE);

        return new Pair<>("page_privacy_more", TrackerIds.PRIVACY_MORE_PAGE);
    }
}

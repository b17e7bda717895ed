/*
 * Builds and shows a one-off confirmation dialog before an ad's APK download, with app name, icon,
 * version, date, developer, privacy link and permissions. show creates a fresh instance. The
 * instance inflates one of four layouts picked by DialogStyleHelper and wires the buttons to the
 * AdApkConfirmListener. It then fills in app details it was given, or loads them through the
 * listener while switching between loading, content and error states. The activity's dialog type
 * is set while the dialog is up and reset on dismissal. Exposure, clicks and dismissal go to
 * TrackerManager.
 */
package com.norveza.ad.apkdownload;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.bravadex.android.ad.sdk.R;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.StringUtils2;
import com.norveza.ad.activity.AdApkDetailActivity;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.ui.NorvezaNetImageView;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.base.toast.ToastHelper;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkDlConfirmDialog {
    
    /**
     * This value is recorded on the activity through DialogTalentHelper while this dialog is
     * showing. It is public and non-final, so it can be changed before show.
     */
    public static int dialogType = 103;
    
    private SqAlertDialog mDialog;
    private View contentView;
    private View closeView;
    private ImageView closeImage;
    private TextView appNameView;
    private TextView versionView;
    private TextView dateView;
    private NorvezaNetImageView iconView;
    private TextView confirmButton;
    private TextView privacyView;
    private TextView developerView;
    private TextView permissionsView;
    private LoadingView loadingView;
    private Group contentGroup;
    private Group errorGroup;
    private View errorView;
    private TextView retryButton;
    private TextView errorTextView;
    private View dividerView;
    /**
     * Tracking ids are stored after null-safe conversion through StringUtils2, and
     * buildReportParams sends them with every tracking event.
     */
    private String bookId;
    private String adCode;
    private String deliveryId;
    
    /**
     * Each call builds a new instance, so view fields are never shared between two dialogs.
     */
    public static void show(
            Activity activity, boolean nightTheme,
            ApkInfo2 apkInfo, AdApkConfirmListener confirmListener, String bookId,
            String adCode, String deliveryId) {
        if (AppConfig.DEBUG) {
            LogUtils.d("AdApkDlConfirmDialog", "show:");
        }
        new ApkDlConfirmDialog().showConfirmDialog(
                activity, nightTheme, apkInfo, confirmListener, bookId, adCode, deliveryId);
    }
    
    private void showConfirmDialog(
            Activity activity, boolean forceNightTheme,
            ApkInfo2 apkInfo,
            AdApkConfirmListener confirmController, String bookId, String adCode, String deliveryId) {
        // Nothing is shown, only logged in debug builds, in these cases: the activity or listener
        // is null, the activity is finishing, or DialogTalentHelper already records a dialog type
        // above zero for it.
        if (activity != null && confirmController != null) {
            if (!activity.isFinishing() && DialogTalentHelper.getDialogType(activity) <= 0) {
                this.bookId = StringUtils2.safeString(bookId);
                this.adCode = StringUtils2.safeString(adCode);
                this.deliveryId = StringUtils2.safeString(deliveryId);
                
                // Inflation must come first because bindActions reads contentView and the view
                // fields that inflateContentView assigns.
                contentView = inflateContentView(activity);
                
                bindActions(activity, forceNightTheme, apkInfo, confirmController);
                
                // The dialog is not cancelable by back press or outside touch, so it closes only
                // through the close, error or confirm handlers that call dismiss.
                mDialog = new SqAlertDialog.Builder(activity)
                        .setGravity(Gravity.CENTER)
                        .setTitleViewVisible(false)
                        .setContentView2(contentView)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setLayoutStyle(2)
                        .setBackgroundDrawable(
                                new ColorDrawable(activity.getResources().getColor(R.color.transparent)))
                        .setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                reportExposure();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // This runs on every dismissal, including after a confirm, so the
                                // close event is reported whichever button closed the dialog.
                                // Clearing the activity's dialog type lets later dialogs pass the
                                // check at the top.
                                reportClick("page_read_ad_download_window_close_clk");
                                DialogTalentHelper.resetDialogType(activity);
                            }
                        }).show2();
                // Marks the activity as showing this dialog type, which the check at the top uses
                // to refuse a second dialog.
                DialogTalentHelper.setDialogType(activity, dialogType);
            } else {
                if (AppConfig.DEBUG) {
                    LogUtils.d("AdApkDlConfirmDialog",
                            "showDialog: activity.isFinishing() || " +
                                    "StatefulDialogUtil.getShowingDialogState(activity) > 0");
                }
            }
        } else {
            if (AppConfig.DEBUG) {
                LogUtils.d("AdApkDlConfirmDialog",
                        "showDialog: activity == null || confirmController == null");
            }
        }
    }
    
    private View inflateContentView(Activity activity) {
        int layoutRes;
        // DialogStyleHelper returns either the configured style or a per-process random pick.
        // horizontal_two_button, and any other value, falls through to the fourth layout.
        String layoutName = DialogStyleHelper.getDialogStyle();
        
        if ("vertical_one_button".equals(layoutName)) {
            layoutRes = R.layout.dialog_ad_apk_download_1;
        } else if ("vertical_two_button".equals(layoutName)) {
            layoutRes = R.layout.dialog_ad_apk_download_2;
        } else if ("horizontal_one_button".equals(layoutName)) {
            layoutRes = R.layout.dialog_ad_apk_download_3;
        } else {
            layoutRes = R.layout.dialog_ad_apk_download_4;
        }
        
        View view = LayoutInflater.from(activity).inflate(
                layoutRes, null);
        closeView = view.findViewById(R.id.view_close);
        closeImage = view.findViewById(R.id.close_image);
        appNameView = view.findViewById(R.id.tv_app_name);
        versionView = view.findViewById(R.id.tv_app_version);
        dateView = view.findViewById(R.id.tv_app_date);
        iconView = view.findViewById(R.id.iv_app_icon);
        confirmButton = view.findViewById(R.id.tv_confirm);
        privacyView = view.findViewById(R.id.tv_app_privacy);
        developerView = view.findViewById(R.id.tv_app_developer);
        permissionsView = view.findViewById(R.id.tv_app_permissions);
        loadingView = view.findViewById(R.id.view_loading);
        contentGroup = view.findViewById(R.id.group_content);
        errorGroup = view.findViewById(R.id.group_error);
        retryButton = view.findViewById(R.id.tv_retry);
        errorTextView = view.findViewById(R.id.tv_error);
        dividerView = view.findViewById(R.id.view_divider2);
        
        loadingView.setTransparentBackground();
        
        // Layouts whose close control is a TextView have a separate error-state close view.
        // Otherwise the close view also serves as errorView, and bindActions then avoids giving it
        // a second click listener.
        if (closeView instanceof TextView) {
            errorView = view.findViewById(R.id.view_error);
        } else {
            errorView = closeView;
        }
        
        return view;
    }
    
    private void bindActions(
            final Activity activity, boolean forceNightTheme,
            final ApkInfo2 initAdApkInfo,
            final AdApkConfirmListener confirmController) {
        // The theme is applied before content is filled, and it needs contentView and the text
        // views already assigned.
        applyNightTheme(activity, forceNightTheme);
        
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network, the toast is shown and the dialog stays open, so neither
                // tracking nor onConfirm happens.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastHelper.showShortToast(activity.getString(R.string.net_error_text));
                    return;
                }
                
                reportClick("page_read_ad_download_window_download_clk");
                
                // onConfirm runs before dismiss, and the dismissal then also reports the close
                // event and resets the dialog type.
                confirmController.onConfirm();
                
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmController.onCancel();
                
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        
        // Only a distinct error view gets its own cancel handler; when it is closeView, the
        // handler above already covers it.
        if (errorView != closeView) {
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmController.onCancel();
                    
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });
        }
        
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the whole load, switching back to the loading state first.
                loadAppInfo(activity, confirmController);
            }
        });
        
        iconView.setRoundCorners(true, DisplayUtils.dip2px(AppContextHolder.getApplication(), 13.0f));
        
        // Details passed in are shown at once without calling loadApkInfo. Otherwise they are
        // fetched, and the loading view stays up until the callback arrives.
        if (initAdApkInfo != null) {
            showContent();
            fillAppInfo(activity, initAdApkInfo);
        } else {
            loadAppInfo(activity, confirmController);
        }
        
    }
    
    /**
     * Each call shows loading and issues a new request, and a null result switches to the error
     * group with its retry button. Views are updated inside the callback, which Android allows
     * only on the main thread.
     */
    private void loadAppInfo(final Activity activity, final AdApkConfirmListener confirmController) {
        showLoading();
        
        confirmController.loadApkInfo(new AdApkConfirmListener.ApkInfoCallback() {
            @Override
            public void onApkInfoLoaded(ApkInfo2 apkInfo) {
                if (apkInfo != null) {
                    showContent();
                    fillAppInfo(activity, apkInfo);
                } else {
                    showLoadFailed();
                }
            }
        });
    }
    
    /**
     * Content is INVISIBLE rather than GONE, so it keeps its layout space while loading. errorView
     * is made visible so the user can still close the dialog.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        contentGroup.setVisibility(View.INVISIBLE);
        errorGroup.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
    
    /**
     * errorView keeps the visible state that showLoading gave it.
     */
    private void showLoadFailed() {
        loadingView.setVisibility(View.GONE);
        contentGroup.setVisibility(View.INVISIBLE);
        errorGroup.setVisibility(View.VISIBLE);
    }
    
    private void showContent() {
        loadingView.setVisibility(View.GONE);
        contentGroup.setVisibility(View.VISIBLE);
        errorGroup.setVisibility(View.GONE);
    }
    
    private void fillAppInfo(final Activity activity, ApkInfo2 apkInfo) {
        
        String iconUrl = apkInfo.getIconUrl();
        String appName = apkInfo.getAppName();
        String versionName = apkInfo.getVersionName();
        long apkPublishTime = apkInfo.getApkPublishTime();
        String authorName = apkInfo.getAuthorName();
        final String privacyUrl = apkInfo.getPrivacyAgreementUrl();
        final String permissionUrl = apkInfo.getPermissionUrl();
        final List<String> permissions = apkInfo.getPermissions();
        
        // A null or empty icon URL falls back to the bundled default icon.
        if (!TextUtils.isEmpty(iconUrl)) {
            iconView.setImageUrl(iconUrl);
        } else {
            iconView.setImageResource(R.drawable.ad_apk_dl_icon_default);
        }
        
        // An empty name leaves whatever text the layout already holds, and an empty version does
        // the same below.
        if (!TextUtils.isEmpty(appName)) {
            appNameView.setText(appName);
        }
        
        // The developer row is hidden entirely when no author name is given.
        if (!TextUtils.isEmpty(authorName)) {
            developerView.setVisibility(View.VISIBLE);
            developerView.setText("开发者信息：" + authorName);
        } else {
            developerView.setVisibility(View.GONE);
        }
        
        // A leading v is kept only once: "1.2" becomes 版本：V1.2, while "v1.2" stays 版本：v1.2.
        if (!TextUtils.isEmpty(versionName)) {
            if (versionName.startsWith("v") || versionName.startsWith("V")) {
                versionView.setText(String.format("版本：%s", versionName));
            } else {
                versionView.setText(String.format("版本：V%s", versionName));
            }
        }
        
        // Any formatted result starting with 1970 is taken as no date and hides the row. A publish
        // time of 0 is the epoch, which is 1 January 1970 UTC.
        String publishTime = DateFormatUtils.getFormatter(DateFormatUtils.DateFormatType.FORMAT_3).format(
                new Date(apkPublishTime));
        if (publishTime.startsWith("1970")) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setText(String.format("日期：%s", publishTime));
        }
        
        // The listeners capture this fill's URLs and permission list, so a later fill after a
        // retry replaces them.
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastHelper.showShortToast(activity.getString(R.string.net_error_text));
                    return;
                }
                
                // With an empty privacy URL, the click does nothing beyond the network check.
                if (!TextUtils.isEmpty(privacyUrl)) {
                    reportClick("page_read_ad_download_window_protocal_clk");
                    
                    // Only an exact lowercase .png or .jpg ending selects the detail page; every
                    // other URL opens in the in-app browser.
                    if (privacyUrl.endsWith(".png") || privacyUrl.endsWith(".jpg")) {
                        // 图片形式的隐私协议用详情页展示
                        AdApkDetailActivity.openDetail(activity, "隐私协议", privacyUrl, true);
                    } else {
                        BrowserParams params = new BrowserParams("隐私协议", privacyUrl);
                        BrowserActivity.open(activity, params);
                    }
                }
            }
        });
        
        permissionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A permissions URL takes priority and needs the network. Without one, the list is
                // rendered locally, with no network check.
                if (!TextUtils.isEmpty(permissionUrl)) {
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastHelper.showShortToast(activity.getString(R.string.net_error_text));
                        return;
                    }
                    
                    reportClick("page_read_ad_download_window_authority_clk");
                    
                    BrowserParams params = new BrowserParams("调用权限", permissionUrl);
                    BrowserActivity.open(activity, params);
                } else {
                    
                    if (permissions != null && !permissions.isEmpty()) {
                        reportClick("page_read_ad_download_window_authority_clk");
                        
                        // Entries are numbered from 1 and separated by blank lines, so ["A", "B"]
                        // becomes "1.A\n\n2.B\n\n".
                        StringBuilder builder = new StringBuilder();
                        int index = 1;
                        for (String item : permissions) {
                            builder.append(index);
                            builder.append(".");
                            builder.append(item);
                            builder.append("\n\n");
                            index++;
                        }
                        
                        AdApkDetailActivity.openDetail(activity, "调用权限", builder.toString(), false);
                    } else {
                        // A null or empty list gives a toast and sends no tracking event.
                        ToastHelper.showShortToast("不需要任何权限");
                    }
                }
            }
        });
    }
    
    private void applyNightTheme(Activity activity, boolean forceNightTheme) {
        // Night styling applies when the app skin is in night mode or the caller forces it;
        // otherwise the layout's own colours stay.
        if (SkinSettingManager.getInstance().isNightMode() || forceNightTheme) {
            contentView.setBackgroundResource(R.drawable.ad_apk_download_dialog_bg_night);
            
            // closeImage alone is null-checked. The other views used here must exist in the
            // inflated layout, or this method throws.
            if (closeImage != null) {
                closeImage.setAlpha(0.6f);
            }
            
            int grayColor2 = Color.parseColor("#505050");
            int grayColor3 = Color.parseColor("#2F2F2F");
            appNameView.setTextColor(grayColor2);
            versionView.setTextColor(grayColor2);
            dateView.setTextColor(grayColor2);
            privacyView.setTextColor(grayColor3);
            developerView.setTextColor(grayColor3);
            permissionsView.setTextColor(grayColor3);
            dividerView.setBackgroundColor(grayColor3);
            confirmButton.setTextColor(Color.parseColor("#747475"));
            if (closeView instanceof TextView) {
                ((TextView) closeView).setTextColor(Color.parseColor("#3A3A3B"));
            }
            
            // One night-filtered drawable instance is set on both the confirm and retry buttons.
            Drawable backgroundDrawable = TintUtils.nightFilter(
                    activity.getResources().getDrawable(R.drawable.update_dialog_selector_btn_now));
            confirmButton.setBackground(backgroundDrawable);
            
            errorTextView.setTextColor(Color.parseColor("#747475"));
            retryButton.setBackground(backgroundDrawable);
            retryButton.setTextColor(Color.parseColor("#747475"));
        }
    }
    
    /**
     * This is called from onShow, so exposure is counted once per actual display.
     */
    private void reportExposure() {
        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_read")
                .setSpm(TrackerIds.SPM_PAGE_READ)
                .setActionId("page_read_ad_download_window_expose")
                .prepare()
                .putAll(buildReportParams());
        
        TrackerManager.getInstance().track(event);
    }
    
    private void reportClick(String actionId) {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_read")
                .setSpm(TrackerIds.SPM_PAGE_READ)
                .setActionId(actionId)
                .prepare()
                .putAll(buildReportParams());
        
        TrackerManager.getInstance().track(event);
    }
    
    /**
     * The style name is re-read from DialogStyleHelper each time. With no configured style it
     * returns the cached random pick, so it matches the inflated layout unless the configuration
     * changes in between.
     */
    private Map<String, String> buildReportParams() {
        Map<String, String> params = new HashMap<>();
        String styleName = DialogStyleHelper.getDialogStyleName();
        params.put("window_style", styleName);
        params.put("ad_code", adCode);
        params.put("book_id", bookId);
        params.put("delivery_id", deliveryId);
        return params;
    }
}

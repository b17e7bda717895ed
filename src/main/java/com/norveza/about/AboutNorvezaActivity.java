package com.norveza.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.utils.AppInfo;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.base.log2.UserLogManager;
import com.norveza.base.log2.UserLogSender;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.AppLog;

public class AboutNorvezaActivity extends ActionBarActivity implements View.OnClickListener {
    private TextView ditchView;
    private LinearLayout logLayout;
    private int ditchClickCount = 0;
    private long mLastBackKeyTime = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_norveza_view);
        setTitleSupportFont();
        setTitle(getString(R.string.title_app_about));
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDebugMode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_protocol) {
            BrowserParams params = new BrowserParams();
            params.showScrollBar = true;
            params.title = getString(R.string.about_agree_user_protocol);
            params.url = UrlConstants.getServiceProtocol();
            BrowserActivity.open(this, params);
        } else if (id == R.id.protect) {
            BrowserParams params = new BrowserParams();
            params.showScrollBar = true;
            params.title = getString(R.string.about_agree_user_private_protocol);
            params.url = UrlConstants.getPrivacyProtocol();
            BrowserActivity.open(this, params);
        } else if (id == R.id.public_license) {
            BrowserParams params = new BrowserParams();
            params.showScrollBar = true;
            params.title = getString(R.string.about_public_license);
            params.url = UrlConstants.getPublicLicenseUrl();
            BrowserActivity.open(this, params);
        } else if (id == R.id.icon) {
            final String userID = AccountUtil.getCurrentUserId();
            UserLogManager.getInstance().setKey(userID);
            int category = UserLogManager.getInstance().getCategory();
            // Each icon tap adds one. refreshDebugMode below turns on debug mode once the count
            // reaches 10.
            category += 1;
            UserLogManager.getInstance().setCategory(category);
            refreshDebugMode();
        } else if (id == R.id.app_ditch) {
            ditchClickCount++;
            // Because this is an equality test, the key shows only on the fifth tap; later taps
            // keep counting and show nothing.
            if (ditchClickCount == 5) {
                showMsg(AppConfig.getAppKey());
            }
        } else if (id == R.id.btn_send_log) {
            long curTime = System.currentTimeMillis();  //当前时间
            // Allows one attempt per 5000 ms. The time is recorded before the network check, so a
            // tap while offline also blocks retries for 5 seconds.
            if ((curTime - mLastBackKeyTime) > 5000) {
                mLastBackKeyTime = curTime;
                if (NetworkUtils.isNetworkConnected()) {
                    final UserLogSender sender = new UserLogSender();
                    sender.send();
                } else {
                    showMsg(getString(R.string.user_log_nethint));
                }
            }
        }
    }

    private void init() {
        String version = AppInfo.getAppVersionName();
        TextView textVersion = (TextView) findViewById(R.id.app_version);
        ditchView = (TextView) findViewById(R.id.app_ditch);
        logLayout = (LinearLayout)findViewById(R.id.ll_send_log);
        findViewById(R.id.btn_send_log).setOnClickListener(this);
        findViewById(R.id.user_protocol).setOnClickListener(this);
        findViewById(R.id.protect).setOnClickListener(this);
        findViewById(R.id.public_license).setOnClickListener(this);

        textVersion.setText(getResources().getString(R.string.app_version_toast) + " " + version);
        ditchView.setText(buildVersionText());

        initOthers();

        findViewById(R.id.icon).setOnClickListener(this);
        // refreshDebugMode dereferences logLayout, so it must run after the findViewById lookups
        // above.
        refreshDebugMode();
    }

    private String buildVersionText() {
        String ditchCode = "" + AppConfig.getDefaultChannel();
        // Appends the character '0' to the channel text. For example, channel "123" gives "1230".
        String area = ditchCode + '0';
        String area2 = "";
        if (!TextUtils.isEmpty(CommonParams.getAreaInfo())) {
            area2 = "  " + CommonParams.getAreaInfo();
        }
        String remoteUp = "";
        // A remote version that is null, empty or "xxxx" is left out. Any other value is appended
        // with no separator.
        if (CommonParams.getRemoteUpVersion() != null && !"".equals(CommonParams.getRemoteUpVersion()) && !"xxxx".equals(CommonParams.getRemoteUpVersion())) {
            remoteUp = CommonParams.getRemoteUpVersion();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.app_bottom_version_toast))
                .append("  ")
                .append(AppConfig.getChannel())
                .append("  ")
                .append(area)
                .append("  ").append(CommonParams.getBuildInfo())
                .append(area2)
                .append(remoteUp);
        return sb.toString();
    }

    private void initOthers() {
    }

    /**
     * 点击图标累计10次或已开启调试模式时，显示日志发送入口并打开调试开关
     */
    private void refreshDebugMode() {
        // Turns on when the tap count reaches 10 or when the stored flag is already set. Storing
        // the flag keeps debug mode on for later visits.
        if (UserLogManager.getInstance().getCategory() >= 10 || SharedPrefsUtils.getBoolean2("com.norveza.controller_preferences", "norveza_debug_mode", false)) {
            // The layout stays hidden until this runs once, so the message and the setup run again
            // only on a new screen.
            if(logLayout.getVisibility() != View.VISIBLE) {
                showMsg(getString(R.string.user_log_debug));
                logLayout.setVisibility(View.VISIBLE);
                AppLog.setLogLevel(2);
                SharedPrefsUtils.putBoolean("com.norveza.controller_preferences", "norveza_debug_mode", true);
                SdkConfig2.setDebug(true);
                ReaderConfig.DEBUG = true;
            }
        }
    }
}

package com.norveza.router;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.common.CommonParams;
import com.norveza.controller.main.R;
import com.norveza.launch.LaunchHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

public class SchemeActivity extends ActionBarActivity {
    public static final String TAG = CommonUtils.addSqPrefix("SchemeActivity");

    private static final boolean DEBUG = AppConfig.DEBUG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setAutoCheckNecessaryPermission(false);

        // 禁用Actionbar模式
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        // The theme is set before super.onCreate, where it is applied to the window.
        setTheme(R.style.NorvezaTranslucentTheme);
        super.onCreate(savedInstanceState);

        try {
            String filePath = FileSchemeUtil.getFilePathFromIntent(this);

            if (!TextUtils.isEmpty(filePath)) {
                JumpFileSchemeHandler.dispatch(this, filePath);
            } else {
                Intent intent = getIntent();
                Uri uri = intent.getData();
                if (uri != null) {
                    // Recorded for every URI that reaches here, before the scheme is checked.
                    CommonParams.recordSchemeUri(uri.toString());
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    if (TextUtils.equals(SchemeConfig.scheme, scheme)
                            && host != null
                            && host.startsWith("page=")) {
                        if (DEBUG) {
                            AppLog.debug(TAG, "scheme open APP: uri=" + uri
                                    + ", host= " + host);
                        }
                        SqRouter.createWithActivity(this)
                                // 设置跳转来源
                                .setFrom("scheme")
                                .openUri(uri);
                    } else if (TextUtils.equals(SchemeConfig.scheme, scheme)) {
                        if (DEBUG) {
                            AppLog.debug(TAG, "scheme open APP: uri=" + uri);
                        }
                        LaunchHelper.startSplash(this, "scheme");
                    }
                }
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        } finally {
            // Runs after success, after no match or after an exception, so this activity never
            // stays open.
            finish();
        }
    }
}

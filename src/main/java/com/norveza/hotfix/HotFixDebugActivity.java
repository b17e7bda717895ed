/*
 * Debug screen for hot-fix patches that opens only when launched with a "from" extra of
 * "devtools", or with no intent extras at all, and may be prefilled with a deployment URL whose
 * prefix is stripped. onCreate checks the launch intent before inflating the layout, wires each
 * button to onClick, and shows the current patch state read from TinkerManager and Tinker. onClick
 * routes each button to one of these actions: deploy from the typed URL, forced rollback, forced
 * upgrade, a deliberate crash, the load and clean patch dialogs, or killing the process. Each
 * TinkerManager call sits in a try block that prints the exception and shows a "not init" toast.
 */
package com.norveza.hotfix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.AppUtils;
import com.tencent.tinker.lib.tinker.Tinker;
import com.uc.tinker.upgrade.TinkerManager;

/**
 * 热修复测试页面
 */

public class HotFixDebugActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Prefix that a URL passed in the launch intent must carry. upgrade() strips it only when it
     * is present, so a typed URL may leave it out.
     */
    private static final String HOT_FIX_URL_PREFIX = "ucd:aerie_deployment:";

    private EditText upgradeUrlEditText;
    /**
     * Set from the "url" extra by checkLaunchIntent with the prefix already removed, then shown in
     * the edit text. It stays empty when the extra is absent.
     */
    private String deployUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch check runs before setContentView, so a rejected launch finishes without
        // inflating any views.
        if (!checkLaunchIntent()) {
            finish();
            return;
        }


        setContentView(R.layout.act_debug_tinker_layout);
        findViewById(R.id.upgrade_button).setOnClickListener(this);
        findViewById(R.id.rollback_button).setOnClickListener(this);
        findViewById(R.id.force_upgrade_button).setOnClickListener(this);
        findViewById(R.id.crash_button).setOnClickListener(this);
        upgradeUrlEditText = (EditText) findViewById(R.id.upgrde_url_editText);
        upgradeUrlEditText.setText(deployUrl);

        showPatchInfo();
        // The cost is only logged. If the lookup fails, the exception is printed and the remaining
        // listeners are still set.
        try {
            long deployCost = TinkerManager.getInstance().deployCost();
            Log.i("HotFixDebugActivity", "base Dv:" + TinkerManager.getInstance().getBaseDv() + "deployCost:" + deployCost);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.load_local_patch).setOnClickListener(this);
        findViewById(R.id.clean_local_patch).setOnClickListener(this);
        findViewById(R.id.restart).setOnClickListener(this);
        afterInit();
    }

    /**
     * Returns false when extras exist but "from" is not "devtools", or when a non-empty "url"
     * lacks the prefix. With no intent or no extras it returns true and deployUrl stays empty. For
     * example, from "devtools" with url "ucd:aerie_deployment:abc" passes and leaves deployUrl as
     * "abc".
     */
    private boolean checkLaunchIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle data = intent.getExtras();
            if (null != data) {
                String from = "";
                if (data.containsKey("from")) {
                    from = data.get("from").toString();
                }

                if (data.containsKey("url")) {
                    deployUrl = data.get("url").toString();
                }

                if (!TextUtils.equals("devtools", from)) {
                    return false;
                }

                if (!TextUtils.isEmpty(deployUrl)) {
                    if (!deployUrl.startsWith(HOT_FIX_URL_PREFIX)) {
                        return false;
                    } else {
                        deployUrl = deployUrl.substring(HOT_FIX_URL_PREFIX.length());
                    }
                }
            }
        }

        return true;
    }

    private void afterInit() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upgrade_button) {
            upgrade();

        } else if (id == R.id.rollback_button) {
            rollbackPatch();

        } else if (id == R.id.force_upgrade_button) {
            forceUpgrade();
        } else if (id == R.id.crash_button) {
            causeCrash(null);
        } else if (id == R.id.load_local_patch) {
            showLoadPatchDialog();
        } else if (id == R.id.clean_local_patch) {
            showCleanPatchDialog();
        } else if (id == R.id.restart) {
            // Restart kills the current process outright, and nothing in this class relaunches the
            // app.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Reads the URL from the edit text, removes the prefix when it is there, and hands the result
     * to HotFixLoader.deployFromUrl. An empty URL is still passed on, and a thrown exception is
     * printed and reported with a "not init" toast.
     */
    private void upgrade() {
        String url = upgradeUrlEditText.getText().toString();
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(HOT_FIX_URL_PREFIX)) {
                url = url.substring(HOT_FIX_URL_PREFIX.length());
            }
        }
        Log.i("HotFixDebugActivity", "get url:" + url);

        final String tempUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HotFixLoader.deployFromUrl(tempUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HotFixDebugActivity.this, "not init", Toast.LENGTH_LONG).show();
                }
            }
        }).run();


    }

    /**
     * Forces a rollback through TinkerManager. The toast asks for a restart, which the restart
     * button provides.
     */
    private void rollbackPatch() {
        try {
            TinkerManager.getInstance().forceRollback();
            Toast.makeText(HotFixDebugActivity.this, "rollback, please restart", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(HotFixDebugActivity.this, "not init", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls TinkerManager.upgrade() directly. The toast only confirms that the call returned, not
     * that a patch was found.
     */
    private void forceUpgrade() {
        try {
            TinkerManager.getInstance().upgrade();
            Toast.makeText(HotFixDebugActivity.this, "force upgrade", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(HotFixDebugActivity.this, "not init", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a text block that states whether Tinker reports a loaded patch, followed by the base
     * dv, deploy dv, upgraded value and app subversion on separate lines, and puts it in the
     * patch_content view. An exception leaves the view unchanged and shows "not init".
     */
    private void showPatchInfo() {
        try {
            String baseDv = TinkerManager.getInstance().getBaseDv();
            String deployDv = TinkerManager.getInstance().getDeployDv();
            String onlineUpgraded = TinkerManager.getInstance().getUpgraded();
            String onlineSubversion = AppUtils.getAppSubversion();


            StringBuilder builder = new StringBuilder();
            if (Tinker.with(getApplicationContext()).isTinkerLoaded()) {
                builder.append("Patch is loaded !!! \n\n");
            } else {
                builder.append("Patch is NOT loaded \n\n");
            }
            builder.append("baseDv : " + baseDv + " \n").append("deployDv : " + deployDv + " \n")
                    .append("upgraded : " + onlineUpgraded + " \n").append("subversion : " + onlineSubversion + " \n");
            TextView textView = (TextView) findViewById(R.id.patch_content);
            textView.setText(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(HotFixDebugActivity.this, "not init", Toast.LENGTH_LONG).show();
        }
    }

    private void showLoadPatchDialog() {
        // The path is fixed to patch_signed_7zip.apk in a tinker folder on external storage, and
        // it is used only in the dialog message.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tinker/" + "patch_signed_7zip.apk";
        SqAlertDialog.Builder builder = new SqAlertDialog.Builder(this)
                .setTitle("加载补丁")
                .setMessage("补丁路径：" + path + "，确定加载补丁包吗？")
                .setGravity(Gravity.CENTER)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setLayoutStyle(0);
        builder.show2();
    }

    private void showCleanPatchDialog() {
        SqAlertDialog.Builder builder = new SqAlertDialog.Builder(this)
                .setTitle("清除补丁")
                .setMessage("确定清除所有补丁包吗？")
                .setGravity(Gravity.CENTER)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setLayoutStyle(0);
        builder.show2();
    }

    /**
     * The crash button calls this with null, so length() throws a NullPointerException that
     * nothing catches.
     */
    private int causeCrash(String imageName) {
        return imageName.length();
    }

}

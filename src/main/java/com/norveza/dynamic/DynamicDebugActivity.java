/*
 * Debug screen for Qigsaw modules. At creation it shows the names of all, installed and preloading
 * modules, and its three buttons open the sample feature page, install every module now, or
 * uninstall every module deferred.
 */
package com.norveza.dynamic;

import android.os.Bundle;
import android.view.View;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.qigsaw.QigsawManager;
import com.norveza.controller.main.R;
import com.norveza.controller.main.binding.QigsawDebugBinding;
import com.norveza.router.PageUrls;
import com.norveza.router.SqRouter;

import java.util.ArrayList;
import java.util.List;

public class DynamicDebugActivity extends ActionBarActivity implements View.OnClickListener {

    private QigsawDebugBinding binding;
    private List<String> pluginNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = QigsawDebugBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        findViewById(R.id.btn_load_sample).setOnClickListener(this);
        findViewById(R.id.btn_install_all_now).setOnClickListener(this);
        findViewById(R.id.btn_uninstall_all_deferred).setOnClickListener(this);
        // Read once at creation, so both install and uninstall act on this snapshot of the module
        // names.
        pluginNames = QigsawManager.getAllModuleNames();
        // showPluginInfo runs only here, so the installed and preloading lists are not redrawn
        // after a button press until the activity is created again.
        showPluginInfo();
    }

    private void showPluginInfo() {
        binding.allModules.setText(pluginNames.toString());
        binding.installedModules.setText(QigsawManager.getInstalledModuleNames().toString());
        binding.preloadingModules.setText(QigsawManager.getPreloadingModuleNames().toString());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_load_sample) {
            SqRouter.create().openUrl(PageUrls.PAGE_SAMPLE_FEATURE);
        } else if (v.getId() == R.id.btn_install_all_now) {
            // Passes a fresh ArrayList copy of the names, with null as the second argument.
            QigsawManager.installNow(new ArrayList<>(pluginNames), null);
        } else if (v.getId() == R.id.btn_uninstall_all_deferred) {
            // Unlike the install call, this passes the stored list itself rather than a copy.
            QigsawManager.uninstallDeferred(pluginNames);
        }
    }
}

/*
 * Shows a screen holding a single centered red TextView, and loads split-install resources each
 * time the activity's Resources are requested.
 */
package com.quatabex.sample;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.norveza.activity.ActionBarActivity;

public class JavaBundleSampleActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txt = new TextView(this);
        txt.setTextColor(Color.RED);
        txt.setTextSize(20);
        txt.setGravity(Gravity.CENTER);
        // The text is a literal, not a string resource.
        txt.setText("这个界面来自于sample");
        setContentView(txt);
    }

    @Override
    public Resources getResources() {
        // Runs on every call, so resources from an installed split module are loaded into these
        // Resources before they are returned.
        SplitInstallHelper.loadResources(this, super.getResources());
        return super.getResources();
    }
}

/*
 * A Preference subtype whose createView and updateView only delegate to Preference;
 * SettingActivity gives it its own exit layout for the VIP account row.
 */
package com.norveza.preference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ExitPreference extends Preference {
    public ExitPreference(Context context, String key) {
        super(context, key);
    }

    @Override
    protected View createView(ViewGroup container) {
        return super.createView(container);
    }

    @Override
    protected void updateView(View view) {
        super.updateView(view);
    }

}

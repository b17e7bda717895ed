package com.norveza.preference;

import android.content.Context;
import android.view.View;

import com.norveza.controller.main.R;

/**
 * A row with a switch. A tap on the row or on the switch asks the ActionGuard first; if it does
 * not take the tap, the ValueGuard decides whether the new value is kept.
 */
public class SwitchPreference extends Preference {

    private boolean checked;

    public SwitchPreference(Context context, String key) {
        super(context, key);
    }

    public boolean isChecked() {
        return checked;
    }

    public SwitchPreference setChecked(boolean checked) {
        this.checked = checked;
        notifyChanged();
        return this;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void performClick(View view) {
        if (actionGuard != null && actionGuard.allow(this)) {
            return;
        }
        boolean newValue = !checked;
        if (valueGuard == null || valueGuard.accept(this, newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    protected void updateView(final View view) {
        super.updateView(view);
        View switchView = view.findViewById(R.id.preference_switch);
        if (switchView instanceof TouchInterceptSwitchMaterial) {
            TouchInterceptSwitchMaterial switchButton = (TouchInterceptSwitchMaterial) switchView;
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(checked);
            switchButton.setButtonClickListener(new TouchInterceptSwitchMaterial.ClickInterceptor() {
                @Override
                public boolean shouldInterceptClick() {
                    performClick(view);
                    return true;
                }
            });
        }
    }
}

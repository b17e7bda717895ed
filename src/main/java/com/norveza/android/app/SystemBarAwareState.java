/*
 * A state view that, when its host context implements SystemBarTintInterface, asks that context
 * for the system bar tint manager, and otherwise uses the parent class's manager.
 */
package com.norveza.android.app;

import android.content.Context;

import com.bravadex.android.talent.baseact.systembar.SystemBarTintInterface;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.norveza.android.ui.state.State2;

public class SystemBarAwareState extends State2.BaseStateView {
    public SystemBarAwareState(Context context) {
        super(context);
    }

    @Override
    public SystemBarTintManager getSystemBarTintManager() {
        Context context = getHostContext();
        return context instanceof SystemBarTintInterface ? ((SystemBarTintInterface) context).getSystemBarTintManager() : super.getSystemBarTintManager();
    }
}

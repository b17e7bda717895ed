package com.norveza.android.ui.state;

import android.content.Context;

import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;

/**
 * 承载{@link State2}的宿主：提供Context、系统栏着色管理器和状态管理器。
 */
public interface StateHost {
    Context getContext();

    SystemBarTintManager getSystemBarTintManager();

    StateManager getStateManager();

    /** 宿主所在的Context（标签页宿主要求是Activity）。 */
    default Context getHostContext() {
        return getContext();
    }
}

package com.bravadex.android.nav;

import android.content.Context;

/**
 * 页面打开后设置转场动画。
 */
public interface TransitionHandler {

    void onTransition(Context context, Nav.TransitionStyle style);
}

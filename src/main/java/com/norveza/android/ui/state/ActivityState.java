package com.norveza.android.ui.state;

import android.content.Intent;

/**
 * 像Activity一样使用的状态：可以启动Activity，由宿主Activity结束。
 */
public abstract class ActivityState extends State2 {

    public void startActivity(Intent intent) {
        getContext().startActivity(intent);
    }
}

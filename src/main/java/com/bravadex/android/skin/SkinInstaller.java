/*
 * Sets up skinning: stores the application context, installs a SkinInflaterFactory2 on its
 * LayoutInflater, and registers that factory with SkinThemeManager so that theme changes reach it.
 */
package com.bravadex.android.skin;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.core.view.LayoutInflaterCompat;

import com.bravadex.android.skin.core.SkinInflaterFactory2;
import com.bravadex.android.skin.core.SkinThemeManager;

/**
 * 初始化skin的安装工具，初始化皮肤sdk，必须调用。
 */
public class SkinInstaller {

    private static Context sAppContext;
    private static boolean debug;

    /**
     * init
     */
    public static void install(Context context) {
        sAppContext = context.getApplicationContext();
        SkinInflaterFactory2 skinInflaterFactory2 = new SkinInflaterFactory2();
        // LayoutInflater accepts only one factory, so install should run only once.
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(sAppContext), skinInflaterFactory2);
        SkinThemeManager.getInstance().registerObserver(skinInflaterFactory2);
    }

    public static Context getAppContext() {
        // Throws until install has stored a context.
        if (sAppContext == null) {
            throw new RuntimeException("please init Context first");
        }
        return sAppContext;
    }

    public static boolean isDebug() {
        return debug;
    }

}

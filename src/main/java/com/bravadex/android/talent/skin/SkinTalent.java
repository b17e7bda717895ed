/*
 * Hooks an activity's view inflation into the skin system so theme changes can be reapplied to
 * inflated views. onCreate installs a SkinInflaterFactory on the activity's LayoutInflater, and
 * onResume registers with SkinThemeManager. onThemeUpdate then reapplies the theme through the
 * factory before telling extra listeners. Views added or removed at runtime go through the same
 * factory, and onDestroy unregisters and cleans it.
 */
package com.bravadex.android.talent.skin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bravadex.android.skin.attr2.SkinAttr;
import com.bravadex.android.skin.observer.DynamicView;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.skin.core.SkinInflaterFactory;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.talent.Talent;

import java.util.ArrayList;
import java.util.List;

public class SkinTalent extends Talent implements DynamicView, ISkinView {

    private static final String TAG = "SkinTalent";
    private SkinInflaterFactory mSkinInflaterFactory;
    /**
     * Extra theme listeners, each kept once as judged by equals and notified in insertion order
     * after the factory reapplies the theme; nothing here removes them.
     */
    private final List<ISkinView> mISkinUpdateListeners = new ArrayList<>();

    public SkinTalent(Talent owner) {
        super(owner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSkinInflaterFactory == null) {
            mSkinInflaterFactory = new SkinInflaterFactory();
            Activity activity = getActivity();
            if (activity != null) {
                // LayoutInflater accepts a factory only once, so this must run before anything
                // else installs one; with no activity the factory is created but never installed.
                activity.getLayoutInflater().setFactory(mSkinInflaterFactory);
            }
        }
    }

    public void addISkinUpdateListener(ISkinView iSkinUpdateListener) {
        if (!mISkinUpdateListeners.contains(iSkinUpdateListener)) {
            mISkinUpdateListeners.add(iSkinUpdateListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SkinThemeManager.getInstance().unregisterObserver(this);
        if (mSkinInflaterFactory != null) {
            mSkinInflaterFactory.clean();
        }
    }

    @Override
    public void onThemeUpdate() {

        // Guards theme updates that arrive before onCreate has created the factory.
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Activity onCreate, or mSkinInflaterFactory hasn't inited!");
            return;
        }

        mSkinInflaterFactory.reapplyTheme();

        for (ISkinView iSkinUpdateListener : mISkinUpdateListeners) {
            if (iSkinUpdateListener != null) {
                iSkinUpdateListener.onThemeUpdate();
            }
        }
    }

    @Override
    public void dynamicAddView(View view, List<SkinAttr> pDAttrs) {

        // Runtime-created views only get reskinned if registered with the same factory that tracks
        // inflated views.
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Activity onCreate, or mSkinInflaterFactory hasn't inited!");
            return;
        }

        mSkinInflaterFactory.addSkinViews(view, pDAttrs);
    }

    @Override
    public void dynamicRemoveView(View view, List<Class> excludeAttrs) {

        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Activity onCreate, or mSkinInflaterFactory hasn't inited!");
            return;
        }

        mSkinInflaterFactory.removeSkinViews(view, excludeAttrs);
    }

}

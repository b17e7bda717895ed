/*
 * Same skin hook as SkinTalent, but installed as a Factory2 through LayoutInflaterCompat after
 * reflection clears the inflater's private mFactorySet flag. Clearing that flag lets the factory
 * be set even when one is already installed, which LayoutInflater otherwise refuses. Theme
 * updates, runtime view additions and removals, listener notification and cleanup follow the same
 * path as in SkinTalent.
 */
package com.bravadex.android.talent.skin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.LayoutInflaterCompat;

import com.bravadex.android.skin.attr2.SkinAttr;
import com.bravadex.android.skin.observer.DynamicView;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.skin.core.SkinInflaterFactory2;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.talent.Talent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SkinTalent2 extends Talent implements DynamicView, ISkinView {

    private static final String TAG = "SkinTalent";
    private SkinInflaterFactory2 mSkinInflaterFactory;
    private final List<ISkinView> mISkinUpdateListeners = new ArrayList<>();

    public SkinTalent2(Talent owner) {
        super(owner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSkinInflaterFactory == null) {
            Activity activity = getActivity();
            if (activity != null) {
                try {
                    // If the field lookup or write fails, the exception is only printed and
                    // mSkinInflaterFactory stays null, so every later theme update and dynamic
                    // view call logs an error and returns.
                    Field mFactorySet = LayoutInflater.class
                            .getDeclaredField("mFactorySet");
                    mFactorySet.setAccessible(true);
                    // Cleared on the activity's own inflater instance immediately before
                    // setFactory2, since the setter refuses to run while the flag is set.
                    mFactorySet.setBoolean(activity.getLayoutInflater(), false);
                    // Created only after the flag is cleared, so a failed reflection step leaves
                    // no factory that was never installed.
                    mSkinInflaterFactory = new SkinInflaterFactory2();
                    LayoutInflaterCompat.setFactory2(activity.getLayoutInflater(), mSkinInflaterFactory);
                } catch (NoSuchFieldException | IllegalArgumentException
                        | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addISkinUpdateListener(ISkinView iSkinUpdateListener) {
        // Listeners equal to one already held are skipped.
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
        // Unregisters after the base teardown, then cleans the factory only if installation
        // succeeded.
        SkinThemeManager.getInstance().unregisterObserver(this);
        if (mSkinInflaterFactory != null) {
            mSkinInflaterFactory.clean();
        }
    }

    @Override
    public void onThemeUpdate() {

        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Activity onCreate, or mSkinInflaterFactory hasn't inited!");
            return;
        }

        // Views made by the factory are re-themed first, then each non-null listener in the order
        // added.
        mSkinInflaterFactory.reapplyTheme();

        for (ISkinView iSkinUpdateListener : mISkinUpdateListeners) {
            if (iSkinUpdateListener != null) {
                iSkinUpdateListener.onThemeUpdate();
            }
        }
    }

    @Override
    public void dynamicAddView(View view, List<SkinAttr> pDAttrs) {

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

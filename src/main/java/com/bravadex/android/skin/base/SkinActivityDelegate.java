/*
 * Holds one SkinInflaterFactory per activity and links the activity's lifecycle to the global
 * theme manager. onActivityCreated must run first: until then the three forwarding methods only
 * log an error and return. Registration passes the caller, not the factory, to SkinThemeManager. A
 * theme change therefore reaches the activity, which calls back into onThemeUpdate here to reapply
 * every recorded view.
 */
package com.bravadex.android.skin.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bravadex.android.skin.attr2.SkinAttr;
import com.bravadex.android.skin.core.SkinInflaterFactory;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.DynamicView;
import com.bravadex.android.skin.observer.ISkinView;

import java.util.List;

public class SkinActivityDelegate implements DynamicView, ISkinView {

    private static final String TAG = SkinActivityDelegate.class.getSimpleName();
    private SkinInflaterFactory mSkinInflaterFactory;

    @Override
    public void onThemeUpdate() {
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Activity onCreate, or mSkinInflaterFactory hasn't inited!");
            return;
        }
        mSkinInflaterFactory.reapplyTheme();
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
    public void dynamicRemoveView(View view, List<Class> attrClass) {
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Activity onCreate, or mSkinInflaterFactory hasn't inited!");
            return;
        }
        mSkinInflaterFactory.removeSkinViews(view, attrClass);
    }


    /**
     * <p/>
     * 在你的Activity onCreate() 方法中调用该方法
     *
     * @see Activity#onCreate(Bundle)<br>
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The null check makes a second call do nothing, because a LayoutInflater accepts only one
        // factory and throws if another is set.
        if (mSkinInflaterFactory == null) {
            mSkinInflaterFactory = new SkinInflaterFactory();
            activity.getLayoutInflater().setFactory(mSkinInflaterFactory);
        }
    }

    public void registerSkinObserver(ISkinView skinView) {
        SkinThemeManager.getInstance().registerObserver(skinView);
    }

    public void unregisterSkinObserver(ISkinView skinView) {
        SkinThemeManager.getInstance().unregisterObserver(skinView);
        // Unregistering also discards every recorded view, so the factory holds nothing until new
        // views are inflated or added.
        if (mSkinInflaterFactory != null) {
            mSkinInflaterFactory.clean();
        }
    }
}

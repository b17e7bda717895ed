/*
 * Dialog base class that keeps the same skin records as the activity delegate, without using a
 * delegate. onCreate installs its own SkinInflaterFactory on the dialog's inflater. The dialog
 * registers with SkinThemeManager while it is attached to a window and unregisters when it is
 * detached. A theme change then reaches onThemeUpdate, which reapplies every recorded view. The
 * forwarding methods log and do nothing until onCreate has created the factory.
 */
package com.bravadex.android.skin.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bravadex.android.skin.attr2.SkinAttr;
import com.bravadex.android.skin.core.SkinInflaterFactory;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.DynamicView;
import com.bravadex.android.skin.observer.ISkinView;

import java.util.List;

public class SkinDialog extends Dialog implements DynamicView, ISkinView {

    private static final String TAG = SkinDialog.class.getSimpleName();
    private SkinInflaterFactory mSkinInflaterFactory;

    public SkinDialog(Context context) {
        super(context);
    }

    public SkinDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SkinDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory lasts across onCreate calls on the same dialog instance. It is set on the
        // inflater only the first time, since a LayoutInflater refuses a second factory.
        if (mSkinInflaterFactory == null) {
            mSkinInflaterFactory = new SkinInflaterFactory();
            getLayoutInflater().setFactory(mSkinInflaterFactory);
        } else {
            // Views recorded by an earlier onCreate are replaced by the ones inflated now.
            mSkinInflaterFactory.clean();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Because registration is tied to window attachment, a dialog that is built but never
        // shown gets no theme updates, and one that has been detached stops getting them.
        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SkinThemeManager.getInstance().unregisterObserver(this);
    }

    @Override
    public void onThemeUpdate() {
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Dialog onCreate, or mSkinInflaterFactory hasn't inited!");
            return;
        }
        mSkinInflaterFactory.reapplyTheme();
    }

    @Override
    public void dynamicAddView(View view, List<SkinAttr> pDAttrs) {
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Dialog onCreate, or mSkinInflaterFactory hasn't inited!");
            return;
        }
        mSkinInflaterFactory.addSkinViews(view, pDAttrs);
    }

    @Override
    public void dynamicRemoveView(View view, List<Class> attrClass) {
        if (mSkinInflaterFactory == null) {
            Log.e(TAG, "be sure initview after Dialog onCreate, or mSkinInflaterFactory hasn't inited!");
            return;
        }
        mSkinInflaterFactory.removeSkinViews(view, attrClass);
    }
}

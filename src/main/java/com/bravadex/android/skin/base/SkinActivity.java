/*
 * Activity base class that hands all skin work to one SkinActivityDelegate. onCreate installs the
 * delegate's inflater factory, onResume registers the activity for theme changes, and onDestroy
 * unregisters it and drops the recorded views. Subclasses must call super.onCreate before
 * inflating layouts, or their views are not recorded.
 */
package com.bravadex.android.skin.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bravadex.android.skin.attr2.SkinAttr;
import com.bravadex.android.skin.observer.DynamicView;
import com.bravadex.android.skin.observer.ISkinView;

import java.util.List;

public class SkinActivity extends Activity implements DynamicView, ISkinView {

    private SkinActivityDelegate skinDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skinDelegate = new SkinActivityDelegate();
        skinDelegate.onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; a repeat registration is ignored because the manager's wrappers
        // compare equal for the same view and Observable skips duplicates.
        skinDelegate.registerSkinObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        skinDelegate.unregisterSkinObserver(this);
    }

    @Override
    public void dynamicAddView(View view, List<SkinAttr> pDAttrs) {
        skinDelegate.dynamicAddView(view, pDAttrs);
    }

    @Override
    public void dynamicRemoveView(View view, List<Class> attrClass) {
        skinDelegate.dynamicRemoveView(view, attrClass);
    }

    @Override
    public void onThemeUpdate() {
        skinDelegate.onThemeUpdate();
    }
}

/*
 * Decorator base for activity behaviour: each talent wraps the next and by default forwards every
 * lifecycle, content, key and permission call to it unchanged. A subclass overrides a method, does
 * its own work and calls super to pass the call on. Skipping super stops the call before the
 * innermost ActivityTalent, so the activity's own behaviour, such as finishing, does not run. With
 * no decorated talent, void calls do nothing and key calls return false.
 */
package com.bravadex.android.talent;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public abstract class Talent {

    /**
     * 是否生效，默认生效
     */
    private boolean mIsEnable = true;

    private Talent mDecoratedTalent;

    public Talent(Talent decoratedTalent) {
        mDecoratedTalent = decoratedTalent;
    }

    /**
     * Only stores the flag; nothing in this class reads it, so each subclass decides whether to
     * honour it.
     */
    public void setEnable(boolean enable) {
        mIsEnable = enable;
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    /**
     * Requires a decorated talent; only ActivityTalent, which overrides this, is built with null.
     */
    public Activity getActivity() {
        return mDecoratedTalent.getActivity();
    }

    /**
     * 解决Activity 的 顶层 setContentView 方法
     */
    public void setContentView(View view) {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.setContentView(view);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onStart();
        }
    }

    public void onResume() {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onResume();
        }
    }

    public void onPostResume() {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onPostResume();
        }
    }

    public void onPause() {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onPause();
        }
    }

    public void onStop() {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onStop();
        }
    }

    public void onDestroy() {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onDestroy();
        }
    }

    /**
     * 解决 Activity 的 默认 finish 方法
     */
    public void finish() {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.finish();
        }
    }

    public void onBackPressed() {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onBackPressed();
        }
    }

    /**
     * The result comes from the innermost handler unless a subclass returns its own, e.g. true to
     * mark the key as handled without reaching the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (null != mDecoratedTalent) {
            return mDecoratedTalent.onKeyDown(keyCode, event);
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (null != mDecoratedTalent) {
            return mDecoratedTalent.onKeyUp(keyCode, event);
        }
        return false;
    }

    public void onAttachedToWindow() {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onAttachedToWindow();
        }
    }

    /**
     * 解决 Activity 的setContentView
     */
    public void setContentView(int layoutResID) {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.setContentView(layoutResID);
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * The container calls this before the framework's own save, so values put into outState here
     * are saved with it.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onSaveInstanceState(outState);
        }
    }

    /**
     * Runs before the framework restores view state in the container.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != mDecoratedTalent) {
            mDecoratedTalent.onRestoreInstanceState(savedInstanceState);
        }
    }
}

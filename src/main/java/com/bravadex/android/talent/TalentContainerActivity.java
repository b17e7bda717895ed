/*
 * AppCompatActivity that routes its lifecycle, content, finish, back, key and permission calls
 * through a chain of Talent decorators built while the activity object is constructed. The chain
 * starts with an ActivityTalent bound to this activity, and each configured class wraps the one
 * before, so the last class listed is outermost and sees calls first. Calls that reach
 * ActivityTalent come back through the package-private super* methods to the AppCompatActivity
 * implementation. mTalents indexes the instances by base class so callers can look them up or
 * disable them.
 */
package com.bravadex.android.talent;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalentContainerActivity extends AppCompatActivity {
    /**
     * Outermost talent; every routed call enters the chain here.
     */
    private Talent mTalent;
    /**
     * Keyed by the class getBaseBizClass returns, not by the concrete class.
     */
    private Map<Class<Talent>, Talent> mTalents = new HashMap<>(5);

    public TalentContainerActivity() {
        // Runs during construction, before subclass field initialisers, so overrides of
        // configTalentList or configTalents must not rely on subclass instance fields.
        initTalents();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != mTalent) {
            mTalent.onCreate(savedInstanceState);
        }
    }

    /**
     * Preferred source of talent classes; null falls back to configTalents, and null from both
     * leaves only ActivityTalent.
     */
    protected List<Class<? extends Talent>> configTalentList(){
        return null;
    }

    @Deprecated
    protected Class<Talent>[] configTalents() {
        return null;
    }

    /**
     * Only sets the flag; the talent stays in the chain and still receives calls, so it must check
     * isEnable itself.
     */
    public void disable(Class<? extends Talent> talentClass) {
        Talent talent = getTalent(talentClass);
        if (null != talent)
            talent.setEnable(false);
    }

    private void initTalents() {
        mTalent = new ActivityTalent(this);
        List<Class<? extends Talent>> talents = configTalentList();
        Class<Talent>[] talentClasses = configTalents();
        if (talents == null && talentClasses != null) {
            talents = new ArrayList<>(talentClasses.length);
            for (Class<Talent> aClass : talentClasses) {
                talents.add(aClass);
            }
        }
        if (talents == null) {
            return;
        }
        // Order matters: for [A, B] the chain is B(A(ActivityTalent)), and onCreate runs B, then
        // A, then ActivityTalent if each calls super.
        for (Class<? extends Talent> clazz : talents) {
            try {
                Class[] types = {Talent.class};
                // Any failure, including a missing public (Talent) constructor or an exception
                // thrown inside it, becomes a TalentException and aborts construction of the
                // activity.
                Constructor constructor = clazz.getConstructor(types);
                mTalent = (Talent) constructor.newInstance(mTalent);
                // Two classes with the same base class share one key; the later put replaces the
                // earlier in the map, though both stay in the chain.
                mTalents.put(getBaseBizClass(clazz), mTalent);
            } catch (Exception e) {
                // 异常：constructor中没有Talent参数
                throw new TalentException(clazz.getSimpleName()
                        + "'constructor must have Talent parameter");
            }
        }
    }

    /**
     * A subclass and its base class resolve to the same entry; the result is null if nothing was
     * registered under that base.
     */
    public <T> T getTalent(Class<T> talentClass) {
        return (T) mTalents.get(getBaseBizClass(talentClass));
    }

    /**
     * Climbs the hierarchy to the class directly below Talent. Example: C extends B and B extends
     * Talent, so both C and B map to B. A class with no Talent ancestor climbs to the class
     * directly below Object.
     */
    private Class getBaseBizClass(Class clazz) {
        //如果父类是Talent，则说明是最底层的Talent，直接返回
        if (clazz.getSuperclass() == Talent.class) {
            return clazz;
        }
        Class tempClass = clazz;
        while (tempClass != null && tempClass.getSuperclass() != Talent.class
                && tempClass.getSuperclass() != Object.class) {
            tempClass = tempClass.getSuperclass();
        }
        clazz = tempClass;
        return clazz;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != mTalent) {
            mTalent.onStart();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (null != mTalent) {
            mTalent.onResume();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (null != mTalent) {
            mTalent.onPostResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mTalent) {
            mTalent.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mTalent) {
            mTalent.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mTalent) {
            mTalent.onDestroy();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != mTalent) {
            mTalent.onAttachedToWindow();
        }
    }

    @Override
    public void setContentView(View view) {
        if (null != mTalent) {
            mTalent.setContentView(view);
        }
    }

    void setSuperContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (null != mTalent) {
            mTalent.setContentView(layoutResID);
        }
    }

    void setSuperContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * If any talent in the chain skips super.finish(), superFinish is never reached and the
     * activity stays open.
     */
    @Override
    public void finish() {
        if (null != mTalent) {
            mTalent.finish();
        }
    }

    void superFinish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (null != mTalent) {
            mTalent.onBackPressed();
        }
    }

    void superBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (null != mTalent) {
            return mTalent.onKeyDown(keyCode, event);
        }
        return false;
    }

    boolean superKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (null != mTalent) {
            return mTalent.onKeyUp(keyCode, event);
        }
        return false;
    }

    boolean superKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != mTalent) {
            mTalent.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null != mTalent) {
            mTalent.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Talents write to outState before the framework's own save; restore below likewise runs
        // the talents first.
        if (null != mTalent) {
            mTalent.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != mTalent) {
            mTalent.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}

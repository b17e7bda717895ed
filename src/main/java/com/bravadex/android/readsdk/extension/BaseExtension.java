/*
 * Abstract base for an Extension that keeps the Reader it was built with and an enabled flag that
 * starts true. Pause, resume and destroy do nothing here. The getters for the listener, renderer
 * and gesture listener all return null, so a subclass overrides only the parts it supplies.
 */
package com.bravadex.android.readsdk.extension;

import com.bravadex.android.readsdk.api.Reader;

/**
 * 一个默认的实现。方便继承。
 */
public abstract class BaseExtension implements Extension {

    private boolean enabled = true;

    private final Reader reader;

    public BaseExtension(Reader reader) {
        this.reader = reader;
    }

    @Override
    public boolean isEnable() {
        return enabled;
    }

    @Override
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    public Reader getReader() {
        return reader;
    }

    @Override
    public ExtensionListener getListener() {
        return null;
    }

    @Override
    public Renderer getRenderer() {
        return null;
    }

    @Override
    public GestureListener getGestureListener() {
        return null;
    }



}

/*
 * Extension built from the parts given at construction: it returns the renderer, gesture listener
 * and listener it was handed, any of which may be null. Pause, resume and destroy first run the
 * base class's empty hooks, then go on to the listener when one is set.
 */
package com.bravadex.android.readsdk.extension;

import com.bravadex.android.readsdk.api.Reader;

/**
 * 一个默认的实现。方便继承。
 */
public class SimpleExtension extends BaseExtension {

    private ExtensionListener listener;

    private Renderer renderer;

    private GestureListener gestureListener;

    /**
     * Listener-only extension: renderer and gesture listener are null, so getRenderer and
     * getGestureListener return null for it.
     */
    public static Extension create(Reader reader, ExtensionListener listener) {
        return new SimpleExtension(reader, null, null, listener);
    }

    public SimpleExtension(Reader reader, Renderer render, GestureListener gestureListener, ExtensionListener listener) {
        super(reader);
        this.renderer = render;
        this.gestureListener = gestureListener;
        this.listener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener may be null, for example when passed as such to the constructor, so each
        // lifecycle call checks it first.
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onDestroy();
        }
    }

    @Override
    public ExtensionListener getListener() {
        return listener;
    }

    @Override
    public Renderer getRenderer() {
        return renderer;
    }

    @Override
    public GestureListener getGestureListener() {
        return gestureListener;
    }
}

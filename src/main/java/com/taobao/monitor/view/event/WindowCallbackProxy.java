/*
 * Dynamic-proxy handler standing in for a Window.Callback. Touch and key dispatch calls are first
 * shown to the registered InputListeners. Every call, including those two, is then forwarded to
 * the wrapped callback, and its return value is passed back.
 */
package com.taobao.monitor.view.event;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WindowCallbackProxy implements InvocationHandler
{
    private final Window.Callback callback;

    final List<InputListener> listeners = new ArrayList<>(2);

    WindowCallbackProxy(Window.Callback callback)
    {
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String name = method.getName();

        if("dispatchTouchEvent".equals(name))
        {
            if(args != null && args.length >= 1 && args[0] instanceof MotionEvent)
            {
                // Listeners are called in the order they were added; a listener added twice is
                // called twice.
                for(InputListener listener:listeners)
                {
                    listener.onTouch((MotionEvent) args[0]);
                }
            }
        }
        else if("dispatchKeyEvent".equals(name))
        {
            if(args != null && args.length >= 1 && args[0] instanceof KeyEvent)
            {
                for(InputListener listener:listeners)
                {
                    listener.onKey((KeyEvent) args[0]);
                }
            }
        }
        // The original args are forwarded, so listeners receive the same event object the callback
        // gets and cannot replace it.
        return method.invoke(callback, args);
    }

    public void addListener(InputListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(InputListener removeListener)
    {
        // Removes only the first matching entry.
        listeners.remove(removeListener);
    }

    public interface InputListener
    {
        void onTouch(MotionEvent event);
        void onKey(KeyEvent event);
    }
}

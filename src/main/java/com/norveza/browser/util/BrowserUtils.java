/*
 * Static helpers for browser views: layer type and JavaScript interface removal, reflective calls
 * by method name, soft keyboard toggling, and a user-facing error message chosen by connectivity.
 * Failures are caught inside each helper and either logged through Logger2 or printed, so callers
 * get no exception for the cases handled. Logger2 writes only when debug logging is enabled and
 * the message is non-empty, so in release setups most of these failures leave no trace.
 */
package com.norveza.browser.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BrowserUtils {

    /**
     * Tag for every Logger2 call in this class.
     */
    private static final String LOG_TAG = "browser.BrowserUtils";

    /**
     * Passes a null Paint; any exception is logged by message only, and Logger2 drops a null
     * message.
     */
    public static void setLayerType(View view, int layerType) {
        try {
            view.setLayerType(layerType, null);
        } catch (Exception e) {
            Logger2.error(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Finds the method by reflection on the platform WebView class rather than calling it
     * directly; a lookup or invocation failure is printed to the stack trace and not rethrown.
     */
    public static void removeJavascriptInterfaceCompat(WebView webView, String name) {
        try {
            WebView.class.getDeclaredMethod("removeJavascriptInterface", String.class)
                    .invoke(webView, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getMethod sees only public methods, inherited ones included. An exception raised by the
     * target itself arrives as InvocationTargetException, whose own message is usually null, so
     * Logger2 skips it. A null object causes a NullPointerException, which none of the catches
     * handle.
     */
    public static void invokeNoArgMethod(Object object, String methodName) {
        try {
            Method method = object.getClass().getMethod(methodName);
            method.invoke(object);
        } catch (SecurityException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (NoSuchMethodException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Matches only a parameter of primitive boolean type; a method declared with Boolean is not
     * found and the call is just logged.
     */
    public static void invokeVoidMethod(Object object, String methodName, boolean enable) {
        try {
            Method method = object.getClass().getMethod(methodName, boolean.class);
            method.invoke(object, enable);
        } catch (SecurityException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (NoSuchMethodException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Returns the invoked method's result, or null on any caught failure. Null is therefore also
     * what a void method or a method returning null yields, so callers cannot tell those apart
     * from a failure. parameterTypes must match the declared types exactly for getMethod to
     * succeed.
     */
    public static Object invokeMethod(Object object, String method, Class<?>[] parameterTypes, Object[] parameters) {
        try {
            return object.getClass().getMethod(method, parameterTypes).invoke(object, parameters);
        } catch (SecurityException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (NoSuchMethodException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Logger2.error(LOG_TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Assumes cxt is an Activity. Any exception is swallowed silently: a ClassCastException for
     * another Context, or a NullPointerException when hiding while nothing has focus. In those
     * cases the call simply does nothing.
     */
    public static void toggleSoftInput(Context cxt, boolean showInput) {
        try {
            InputMethodManager imm = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (showInput) {
                imm.showSoftInput(((Activity) cxt).getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(((Activity) cxt).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 根据webview获取错误描述
     */
    public static String getReceivedErrorMessage(int errorCode, String failingUrl, Context context) {
        // errorCode and failingUrl are only logged; the result depends solely on connectivity.
        String message;
        Logger2.debug(LOG_TAG, "getReceivedErrorMessage: " + errorCode + ", failingUrl=" + failingUrl);

        if (isNetworkAvailable(context)) {
            // Online, the user sees a generic something-went-wrong retry message; offline, the
            // second branch gives a poor-network retry message.
            message = "出错啦，请重试";
        } else {
            message = "网络不给力，请重试";
        }

        return message;
    }

    /**
     * True only when an active network exists and reports both connected and available; a null
     * network or any exception during the lookup yields false.
     */
    private static boolean isNetworkAvailable(Context context) {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni == null) {
                isOnline = false;
            } else {
                if (ni.isConnected() && ni.isAvailable()) {
                    isOnline = true;
                }
            }
        } catch (Exception e) {
        }

        return isOnline;
    }
}

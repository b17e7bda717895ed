/*
 * Uses reflection to clear fields of the InputMethodManager that still point at views from a given
 * Context. For each listed field it reads the value, and if that is a View tied to the context, it
 * sets the field to null. A view counts as tied when its context is the same object, is a
 * ContextThemeWrapper over it, or its first child has it. Every failure is caught, so callers
 * never see an exception.
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public final class InputMethodLeakFixer {
    private static final boolean DEBUG = DebugFlag.DEBUG;
    /**
     * Private framework field names looked up by reflection; a name missing on the running
     * platform throws NoSuchFieldException, which is caught for that field alone.
     */
    private static String[] leakFieldNames = {
            "mLastSrvView",
            "mCurRootView",
            "mServedView",
            "mNextServedView"
    };

    public static void fixInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }

            for (String fieldName : leakFieldNames) {
                try {
                    Field leakFiled = imm.getClass().getDeclaredField(fieldName);
                    if (!leakFiled.isAccessible()) {
                        leakFiled.setAccessible(true);
                    }
                    Object leakView = leakFiled.get(imm);
                    if (leakView == null || !(leakView instanceof View)) {
                        continue;
                    }
                    View view = (View) leakView;
                    // A view owned by another context ends the whole method, so the fields after
                    // it in the list are left untouched.
                    if (isContextSuitable(view, context) || hasChildWithContext(view, context)) {
                        leakFiled.set(imm, null);
                    } else {
                        if (DEBUG) {
                            String msg = "fixInputMethodManagerLeak break, context is not suitable, getContext=" + view.getContext() + " context=" + context;
                            Log.d("InputMethodManagerLeak", msg);
                        }
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            Log.w("InputMethodManagerLeak", "fix leak err");
        }
    }

    /**
     * Checks only the child at index 0 and compares contexts by identity.
     */
    private static boolean hasChildWithContext(View view, Context context) {
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            View child = vp.getChildAt(0);
            if (child != null && child.getContext() == context) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches when the view's context is the same object, or is a ContextThemeWrapper whose base
     * context is that object.
     */
    private static boolean isContextSuitable(View view, Context context) {
        if (view.getContext() == context) {
            return true;
        }
        if (view.getContext() instanceof ContextThemeWrapper) {
            if (((ContextThemeWrapper) view.getContext()).getBaseContext() == context) {
                return true;
            }
        }
        return false;
    }
}

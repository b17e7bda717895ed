/*
 * Base activity that hides the soft keyboard when the user touches down outside the focused search
 * input. dispatchTouchEvent asks the subclass for excluded views and input ids, checks the focused
 * view against those ids with isEditTextWithId, tests the touch position with isTouchInViews and
 * isTouchInViewIds, and calls hideSoftInput when needed. Both hooks return null here, so the check
 * is off unless a subclass overrides getInputViewIds.
 */
package com.norveza.search;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norveza.activity.ActionBarActivity;

public class SearchBaseActivity extends ActionBarActivity {

    /**
     * 判断view 是否为指定id的EditText
     */
    public boolean isEditTextWithId(View view, int... ids) {
        // Only EditText views can match; a null view or any other widget returns false.
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            for (int id : ids) {
                int viewId = editText.getId();
                if (viewId == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * <li>判断触摸位置是否在 受限view内
     */
    public boolean isTouchInViews(View[] views, MotionEvent event) {
        if (views == null || views.length == 0) {
            return false;
        }
        int[] location = new int[2];
        for (View v : views) {
            v.getLocationOnScreen(location);
            int left = location[0], top = location[1];
            // The bounds test is strict, so a touch exactly on a view's edge counts as outside;
            // the first view that contains the touch ends the loop.
            if (event.getX() > left && event.getX() < left + v.getWidth()
                    && event.getY() > top
                    && event.getY() < top + v.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断触摸位置是否在 受限制区域内
     */
    public boolean isTouchInViewIds(int[] viewIds, MotionEvent event) {
        int[] location = new int[2];
        for (int viewId : viewIds) {
            View v = findViewById(viewId);
            // Ids with no view in the current layout are skipped rather than failing.
            if (v != null) {
                v.getLocationOnScreen(location);
                int left = location[0], top = location[1];
                if (event.getX() > left
                        && event.getX() < left + v.getWidth()
                        && event.getY() > top
                        && event.getY() < top + v.getHeight()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a gesture is checked, so the keyboard is hidden at most once per
        // touch, not on every move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 触摸位置在排除的View内，不隐藏软键盘
            if (isTouchInViews(getExcludedViews(), event)) {
                return super.dispatchTouchEvent(event);
            }
            // 未设置需要监听的搜索框id
            if (getInputViewIds() == null || getInputViewIds().length == 0) {
                return super.dispatchTouchEvent(event);
            }
            View focusView = getCurrentFocus();
            // 焦点在输入框上时，触摸位置不在输入框内则隐藏软键盘
            if (isEditTextWithId(focusView, getInputViewIds())) {
                if (isTouchInViewIds(getInputViewIds(), event)) {
                    return super.dispatchTouchEvent(event);
                }
                // The event still goes on to super below, so hiding the keyboard never consumes
                // the touch.
                hideSoftInput(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * <li>
     * 隐藏Activity上的键盘
     */
    private void hideSoftInput(Activity context) {
        // Nothing happens when no view has focus, since the window token comes from the focused
        // view.
        if (context != null && context.getCurrentFocus() != null) {
            ((InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(
                            context.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 配置接受InputType属性的EditText的Id
     */
    public int[] getInputViewIds() {
        return null;
    }

    /**
     * 配置在最外围不接受键盘隐藏事件所影响的View
     */
    public View[] getExcludedViews() {
        return null;
    }
}

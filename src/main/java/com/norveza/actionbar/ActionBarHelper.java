/*
 * Keeps an action bar state object and exposes hide, show and title methods whose bodies are
 * empty; the constructor ignores both of its arguments.
 */
package com.norveza.actionbar;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;

public class ActionBarHelper {

    public ActionBarHelper(ActionBarActivity activity, ActionBar titleBar) {

    }

    public void hideBar() {
    }

    public void showBar() {
    }

    public void setTitle(String title) {
    }

    private ActionBarState state = new ActionBarState();

    public static class ActionBarState {
    }

}

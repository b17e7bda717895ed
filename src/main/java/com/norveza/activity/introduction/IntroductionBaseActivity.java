/*
 * Base for the introduction screens: it turns off the action bar and sliding, goes full screen,
 * and swallows the back key. enterMainPage and onActivityResult each open the main screen, mark
 * the new-version tip as shown, and finish. This leaves the introduction out of the back stack.
 */
package com.norveza.activity.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norveza.activity.ActionBarActivity;
import com.norveza.home.MainActivity;
import com.norveza.android.app.ActionBarInterface;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.common.AppPrefs;

public abstract class IntroductionBaseActivity extends ActionBarActivity {

    public static final int REQUEST_CODE_RECOMMEND = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These three calls come before super.onCreate, so the settings are already in place when
        // the parent's onCreate runs.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSlideable(false);
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the bookstore tab only when it is requested and a network is connected; in every other
     * case the main screen opens with its ad. The caller is finished afterwards.
     */
    public void enterMainPage(boolean isShowBookCity) {
        if (isShowBookCity) {
            if (NetworkUtils.isNetworkConnected()) {
                MainActivity.startWithTabAndAd(this, "tag_bookstore", true);
            } else {
                MainActivity.startWithAd(this, true, true);
            }
        } else {
            MainActivity.startWithAd(this, true, true);
        }

        // Marked on every path, so the tip is not shown again after the introduction.
        AppPrefs.setNewVersionTipShown(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user can leave these screens only through the buttons that call
        // enterMainPage.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // the back key is consumed on the introduction screens
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, so any result code, including a cancel, opens the main
        // screen with a book. super still runs after finish.
        if (requestCode == REQUEST_CODE_RECOMMEND) {
            SharedPrefsUtils.putBoolean(
                    "preset_book", "request_recommend_book", false);
            MainActivity.startWithOpenBook(this, true);

            AppPrefs.setNewVersionTipShown(true);

            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

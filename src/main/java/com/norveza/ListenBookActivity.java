/*
 * Abstract base for a full-screen listening screen. onCreate turns the action bar off, parses a
 * JSON payload from the launching intent, makes a PlayerView the whole content and pads it below
 * the status bar, then calls the subclass's initData. By the time initData runs, playerView is set
 * and listenBookData has been read, though listenBookData can still be null.
 */
package com.norveza;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.SystemBarHelper;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.view.PlayerView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListenBookActivity extends ActionBarActivity {

    protected PlayerView playerView;

    protected JSONObject listenBookData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);
        // Runs before the view is built and before initData, so the payload is already parsed when
        // the subclass initialises.
        getIntentData();
        playerView = new PlayerView(this);
        playerView.setBackBtnVisible(false);
        setContentView(playerView);
        int statusbarHeight = SystemBarHelper.getStatusBarHeight();
        // Padding is added only for a positive height, and it is added to the existing top
        // padding: for example, 8 + 24 gives 32.
        if (statusbarHeight > 0) {
            playerView.setPadding(0, (playerView.getPaddingTop() + statusbarHeight), 0, 0);
        }
        initData();
    }

    public int getContentHeight(){
        // Before layout, getHeight is 0, so the result can be negative.
        return playerView.getHeight() - SystemBarHelper.getStatusBarHeight();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 从intent获取数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing or empty extra leaves listenBookData null. Malformed JSON is printed and also
        // leaves it null.
        final String str = intent.getStringExtra("listenBookData");
        if (!TextUtils.isEmpty(str)) {
            try {
                listenBookData = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Called last in onCreate, after playerView exists and the intent payload has been read.
     */
    protected abstract void initData();




}

/*
 * Stand-in for the Flutter page delegate: the part that runs one Dart page of the Flutter engine
 * inside an activity (the engine, its Dart code and its rendering surface). No Flutter engine is
 * served here; this page runs no Dart (its parameters go nowhere) and shows a plain view with the
 * page's name. The activity's callbacks reach it and do nothing, except back, which closes the
 * activity as the delegate does when the Dart page has no route left to pop.
 */
package com.norveza.plugins.flutterq;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public class FlutterPage {

    private final Activity activity;
    private final String pageName;
    private final String pageKey;
    private TextView contentView;

    public FlutterPage(Activity activity, String pageName, HashMap<String, Object> params, String pageKey) {
        this.activity = activity;
        this.pageName = pageName;
        this.pageKey = pageKey;
    }

    public void onCreate() {
        contentView = new TextView(activity);
        contentView.setGravity(Gravity.CENTER);
        contentView.setText(pageName);
    }

    public View getContentView() {
        return contentView;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void onBackPressed() {
        activity.finish();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPostResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onUserLeaveHint() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }
}

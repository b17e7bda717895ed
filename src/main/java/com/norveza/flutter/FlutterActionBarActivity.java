/*
 * Hosts one Flutter page inside an activity by forwarding lifecycle, back, result, permission,
 * intent and memory callbacks to a FlutterPage built from the launching intent. onCreate parses
 * the page name, key and parameter map from the intent, creates the page and uses its view as the
 * content. The page key is registered with FlutterPageRegistry while the activity lives and
 * unregistered in onDestroy.
 */
package com.norveza.flutter;

import android.content.Intent;
import android.os.Bundle;

import com.norveza.activity.ActionBarActivity;
import com.norveza.plugins.flutterq.FlutterIntentParser;
import com.norveza.plugins.flutterq.FlutterPage;

import java.util.HashMap;

public class FlutterActionBarActivity extends ActionBarActivity {

    /**
     * Created in onCreate and used by every later callback, so no callback may run before onCreate
     * has built it.
     */
    private FlutterPage flutterPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showActionBar(false);
        super.onCreate(savedInstanceState);
        setFitSystemWindowsEnable(false);
        Intent intent = getIntent();

        String pageName = FlutterIntentParser.getPageName(intent);
        String pageKey = FlutterIntentParser.getPageKey(intent);
        HashMap<String, Object> hashMap = FlutterIntentParser.getParams(intent);

        flutterPage = new FlutterPage(this, pageName, hashMap, pageKey);
        // The page's onCreate runs before its content view is requested, so getContentView sees a
        // created page.
        flutterPage.onCreate();
        setContentView(flutterPage.getContentView());
        // The key is read back from the page rather than from the parsed intent value, and
        // onDestroy unregisters with the same getter, so both calls use the same key.
        FlutterPageRegistry.register(flutterPage.getPageKey());
    }

    @Override
    protected void onStart() {
        super.onStart();
        flutterPage.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        flutterPage.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        flutterPage.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        flutterPage.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        flutterPage.onStop();
    }

    @Override
    protected void onDestroy() {
        // The page is destroyed first and then its key is removed from the registry.
        super.onDestroy();
        flutterPage.onDestroy();
        FlutterPageRegistry.unregister(flutterPage.getPageKey());
    }

    public String getPageName() {
        return flutterPage.getPageName();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so closing the activity is left to the page.
        flutterPage.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed straight to the page without calling super.
        flutterPage.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        flutterPage.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        flutterPage.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        flutterPage.onUserLeaveHint();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        flutterPage.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        flutterPage.onTrimMemory(level);
    }
}

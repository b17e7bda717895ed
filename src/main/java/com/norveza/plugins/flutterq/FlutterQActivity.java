/*
 * Hosts a Flutter page inside a plain Activity. onCreate reads a url, a route and a props map from
 * the launching Intent through FlutterIntentParser, builds a FlutterPage delegate from them and
 * shows the delegate's content view. Every lifecycle, back, result, new-intent, permission,
 * user-leave and memory callback is then forwarded to that delegate.
 */
package com.norveza.plugins.flutterq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class FlutterQActivity extends Activity {

    /**
     * Assigned only in onCreate, so every other callback relies on onCreate having run first.
     */
    private FlutterPage pluginDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = FlutterIntentParser.getUrl(intent);
        String route = FlutterIntentParser.getRoute(intent);
        HashMap<String, Object> props = FlutterIntentParser.getProps(intent);
        // The delegate's onCreate runs before getContentView is asked for, so the view it returns
        // is the one built during that call.
        pluginDelegate = new FlutterPage(this, url, props, route);
        pluginDelegate.onCreate();
        setContentView(pluginDelegate.getContentView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        pluginDelegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pluginDelegate.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        pluginDelegate.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginDelegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pluginDelegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pluginDelegate.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so the activity finishes on back only if the delegate
        // makes it do so.
        pluginDelegate.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        pluginDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pluginDelegate.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        pluginDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        pluginDelegate.onUserLeaveHint();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        pluginDelegate.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        pluginDelegate.onTrimMemory(level);
    }
}

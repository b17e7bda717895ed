/*
 * Subclass that adds no behaviour; its onCreate only calls the parent's.
 */
package com.norveza.flutter;

import android.os.Bundle;

public class FlutterResizeActivity extends FlutterActionBarActivity {
    private static final String TAG = "FlutterResizeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

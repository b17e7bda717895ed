/*
 * Stand-in for Agoo's com.taobao.agoo.BaseNotifyClickActivity: the page a vendor channel's
 * notification opens; it hands the intent, with the message's "id" and "body", to onMessage.
 */
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseNotifyClickActivity extends Activity {

    public abstract void onMessage(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            onMessage(getIntent());
        }
    }
}

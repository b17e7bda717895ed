/*
 * Stand-in for ACCS's com.taobao.accs.ChannelService: the channel's own service (nothing runs in
 * it here).
 */
package com.taobao.accs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ChannelService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

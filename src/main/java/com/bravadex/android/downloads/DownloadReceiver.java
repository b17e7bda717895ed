package com.bravadex.android.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 接收下载通知的点击，以本地广播转给发起该下载的业务（category 为记录的 notificationclass）。
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (!DownloadConstants.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction()) || uri == null) {
            return;
        }
        Intent forward = new Intent(DownloadConstants.ACTION_NOTIFICATION_CLICKED, uri);
        forward.putExtras(intent);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"notificationclass"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    forward.addCategory(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(forward);
    }
}
